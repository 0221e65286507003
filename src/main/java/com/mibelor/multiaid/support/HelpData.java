/*
 * Builds a numbered list of help questions and answers from string resources into the shared items
 * list, which loadItems clears and refills on each call. On Android 8 and up it first adds a
 * notification question whose app title links to notification settings, and on brand "huawei" a
 * further question with two links into the setting guide. It then picks a resource name prefix by
 * device brand, else by device model, else none, and reads numbered question and answer pairs
 * until one is missing. An Alipay question is appended last when AlipayChecker enables it.
 */
package com.mibelor.multiaid.support;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.mibelor.multiaid.AlipayChecker;
import com.mibelor.multiaid.support.label.LabelHelper;
import com.mibelor.multiaid.support.util.BrandUtil;
import com.mibelor.multiaid.support.util.ModelUtil;
import com.android.app.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

class HelpData {

    private String tag = "HelpData";
    /**
     * Rebuilt by every loadItems call; each title is numbered from the list's size at the moment
     * its item is added.
     */
    public List<HelpItem> items = new ArrayList<HelpItem>();

    private static HelpData instance = null;
    private HelpData(Context context) {
    }

    /**
     * Synchronized so concurrent first calls create one instance; the constructor does not use the
     * context.
     */
    public static synchronized HelpData getInstance(Context context) {
        if (instance == null) {
            instance = new HelpData(context);
        }
        return instance;
    }

    public void loadItems(final Context context){
        items.clear();//防止重复增加同一个item
        //如果是安卓8+，把相关的help数据加到最前面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String notifyTitle = String.format(ResourceUtil.getString(context, "help_notification_question_part1"),
                    LabelHelper.getString(context, "title_name"));
            ResourceUtil.getString(context, "help_notification_question_part2");
            if(items != null){
                int size = items.size();
                String str = String.format(ResourceUtil.getString(context, "help_notification_question_majia"), notifyTitle);
                SpannableStringBuilder span = new SpannableStringBuilder(str);
                // If the title is not found, the clickable span covers up to the title's length from
                // the beginning of the text.
                int start = str.indexOf(notifyTitle);
                // If the title does not occur in the text, the link starts at 0; end is clamped,
                // so a 30-character title in a 20-character text gives a span from 0 to 20.
                if (start < 0) {
                    start = 0;
                }
                int end = Math.min(start + notifyTitle.length(), str.length());
                // Clicking opens this app's notification settings; updateDrawState only sets the
                // color and skips the default, so the link is colored but not underlined.
                ClickableSpan cp = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        com.galtenor.kxqp.ui.setting.NotificationSettingHelper.openNotificationSetting(context, context.getPackageName());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil.getColor(context,"add_title_bg"));
                    }
                };
                span.setSpan(cp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String title = ResourceUtil.getString(context, "help_notification_ask");

                //内容或标题为空时直接结束加载
                if (TextUtils.isEmpty(str) || TextUtils.isEmpty(title)) {
                    // This return leaves loadItems entirely, so none of the later items are added
                    // either.
                    return;
                }
                HelpItem item = new HelpItem();
                // size was read before this item was added, so with the list just cleared the
                // title reads "1. " followed by the question.
                item.setTitle((size + 1) + ". " + title);
                item.setContent(span);
                items.add(item);
            }

            if (items != null) {
                //华为手机需要单独加一个去设置的item
                if ((TextUtils.equals(BrandUtil.getBrand(context), "huawei"))) {
                    int size = items.size();
                    final String gotoSettingStr = ResourceUtil.getString(context, "go_setting");
                    final String settingPath = ResourceUtil.getString(context, "how_setting");
                    String allStr = String.format(ResourceUtil.getString(context,
                            "help_huawei_notification_question"), settingPath, gotoSettingStr);
                    SpannableStringBuilder span = new SpannableStringBuilder(allStr);
                    //特别处理去设置的点击
                    int start1 = allStr.indexOf(gotoSettingStr);
                    if (start1 < 0) {
                        start1 = 0;
                    }
                    int end2 = start1 + gotoSettingStr.length();
                    ClickableSpan cp1 = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            com.galtenor.kxqp.ui.setting.SettingGuide.goToSetting(context);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ResourceUtil.getColor(context,"add_title_bg"));
                        }
                    };
                    span.setSpan(cp1, start1, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int start2 = allStr.indexOf(settingPath);
                    if (start2 < 0) {
                        start2 = 0;
                    }
                    int end3 = start2 + settingPath.length();
                    ClickableSpan cp2 = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            com.galtenor.kxqp.ui.setting.SettingGuide.showHowToSet(context);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ResourceUtil.getColor(context,"add_title_bg"));
                        }
                    };
                    span.setSpan(cp2, start2, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String title1 = ResourceUtil.getString(context, "help_huawei_notification_ask");
                    if (TextUtils.isEmpty(allStr) || TextUtils.isEmpty(title1)) {
                        // As above, an empty text or title ends loadItems at this point.
                        return;
                    }
                    HelpItem item = new HelpItem();
                    item.setTitle((size + 1) + ". " + title1);
                    item.setContent(span);
                    items.add(item);
                }
            }
        }
        String defaultQuestionFormat = "ad_help_center_question";//ad_help_center_question1
        String defaultAskFormat = "ad_help_center_ask";//ad_help_center_ask1
        // Brand first: for a brand "abc" the code probes abc_ad_help_center_question1, and if it
        // exists every question and answer is read as abc_ad_help_center_question<i> and
        // abc_ad_help_center_ask<i>.
        String resolvedPkg =BrandUtil.getBrand(context);
        //首先用品牌前缀去查找资源
        String resolvedQuestionPrefix = resolvedPkg + "_";
        String resolvedQuestion = ResourceUtil.getString(context,resolvedQuestionPrefix+"ad_help_center_question1");
        Log.v(tag, resolvedQuestionPrefix + " string:" + resolvedQuestion);
        if (!TextUtils.isEmpty(resolvedQuestion)) {
            defaultQuestionFormat = resolvedQuestionPrefix + "ad_help_center_question";
            defaultAskFormat = resolvedQuestionPrefix + "ad_help_center_ask";
        } else {
            //使用机型名称去查找资源
            String phoneType = ModelUtil.getModel(context).toLowerCase().replace(" ", "_") + "_";
            String resolutionPhoneType = ResourceUtil.getString(context, phoneType + defaultQuestionFormat + 1);
            if (!TextUtils.isEmpty(resolutionPhoneType)) {
                defaultQuestionFormat = phoneType + defaultQuestionFormat;
                defaultAskFormat = phoneType + defaultAskFormat;
            }
        }
        SystemUiUtil.initDateFormat(context);
        SystemUiUtil.initCalendar(context);

        String appNameStr = ResourceUtil.getString(context, "app_name");

        // Counts i from 1 and stops at the first question number with no string resource, so a gap
        // ends the list; a missing answer does not stop it.
        for (int i = 1; i > 0; i++) {
            //循环从string获取文字，从1开始，一直获取到没有为止
            int questionId = context.getResources().getIdentifier(defaultQuestionFormat + i, "string", context.getPackageName());
            if (questionId > 0) {
                HelpItem item = new HelpItem();
                String question = context.getString(questionId);

                if (!TextUtils.isEmpty(question)) {
                    //填入应用名，并把开头的序号换成当前序号
                    String countStr = (items == null ? 0 : items.size()) + 1 + ". ";
                    // Fills the app name into the question and replaces its leading number; with
                    // two items already listed, "1. Why does %s stop?" becomes "3. Why does <app
                    // name> stop?".
                    item.setTitle(String.format(question, appNameStr).replaceFirst("^\\d+\\. ?", countStr));
                }

                // On API 9 and above, a question with an empty string is skipped together with its
                // answer.
                if (Build.VERSION.SDK_INT < 9 || !question.isEmpty()) {
                    int askId = context.getResources().getIdentifier(defaultAskFormat + i, "string", context.getPackageName());
                    if (askId > 0) {
                        String ask = context.getString(askId);
                        if (!TextUtils.isEmpty(ask)) {
                            //填入应用名
                            item.setContent(String.format(ask, appNameStr));
                        }
                    }
                    // Only items whose answer text is non-empty are listed.
                    if (item.getContent().toString().length() > 0 && !"".equals(item.getContent().toString()) && item.getContent().toString() != null) {
                        items.add(item);
                    }
                }
            } else {
                break;
            }
        }
        // Appended after all other items and numbered one past the current count; it is skipped if
        // either string is empty.
        if ((AlipayChecker.isAlipayEnabled(context))) {
            //加上支付宝继续支付的问题和回答
            if(items != null){
                int size = items.size();
                String question = context.getString(context.getResources().getIdentifier("alipay_continue_question", "string", context.getPackageName()));
                String ask = context.getString(context.getResources().getIdentifier("alipay_continue_ask", "string", context.getPackageName()));
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(ask)) {
                    //如果title和详细内容为空，这个item实际是无效的，不能加进来
                    HelpItem item = new HelpItem();
                    item.setTitle(((size + 1) + ". " + question));
                    item.setContent(ask);
                    items.add(item);
                }
            }
        }
    }
}
