/*
 * Shows a customer-service help screen: an expandable list of question and answer pairs read from
 * the "customer_service_info" preferences, plus an optional manual-service entry. onCreate decides
 * whether the cached config is missing or stale. If so, it syncs the config on a background thread
 * and then calls loadQuestions on the main thread; otherwise it calls loadQuestions directly.
 * loadQuestions builds one item per stored id, appends the item from buildManualServerItem, and
 * hands the list to QuestionAdapter. The adapter flips each item's expanded flag on click and
 * rebinds that row.
 */
package com.galtenor.kxqp.customer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.BaseActivity;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.LoadingDialog;
import com.elnovan.wxdk.settings.QqGroupHelper;
import com.elnovan.wxdk.settings.QuestionItem;
import com.elnovan.wxdk.settings.widget.ClickableTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerConsultActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RecyclerView chatRecyclerView;
    /**
     * Hidden by default from the layout; buildManualServerItem makes it visible only when a stored
     * chat URL starting with "http" exists.
     */
    private ImageView manualServerButton;

    /**
     * Bound to the main looper so the background sync can hand UI work back to the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Reports the page-creation event, tagged with this page's title.
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.wh1);
        initViews();

        // Despite its name, this holds the stored list of question ids, not a flag.
        String isShow = SpM.getString(context, "customer_service_info",
                "customer_consult_problem_id", "");
        Log.d("CustomerConsult", "onCreate: isShow=" + isShow);
        long updateTime = SpM.getLong(context, "customer_service_info",
                "customer_service_update_time", 0L);
        // The config counts as stale once the current time passes the stored update time; with the
        // default 0, any device that never synced always refreshes.
        long l = System.currentTimeMillis();
        Log.d("CustomerConsult", "run: updateTime=" + updateTime + ", l=" + l);

        //如果为空或者 过期了 重新获取
        if (TextUtils.isEmpty(isShow) || l > updateTime) {
            showLoading(true);
            // The config sync runs on a background thread so it does not block the UI thread.
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    ReportSender reportSender = ReportSender.getInstance();
                    reportSender.init(context);
                    reportSender.syncConfig();
                    // loadQuestions and the dialog touch views, so they run back on the main
                    // thread after the sync finishes.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadQuestions();
                            showLoading(false);
                        }
                    });
                }
            });
        } else {
            // The cached config is present and not expired, so the list is built at once with no
            // loading dialog.
            loadQuestions();
        }
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        chatRecyclerView = findViewById(R.id.intelligent_chat_list);
        manualServerButton = findViewById(R.id.to_manual_server);
        manualServerButton.setOnClickListener(this);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Builds the list from semicolon-separated ids. For example, "3;7" reads title_3/content_3,
     * then title_7/content_7, in that order. Each segment must parse as an integer, or parseInt
     * throws. An empty id string yields only the manual-service item, if any.
     */
    private void loadQuestions() {
        String strIds = SpM.getString(context, "customer_service_info",
                "customer_consult_problem_id", "");
        List<QuestionItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(strIds)) {
            String[] stringIds = strIds.split(";");
            for (String s : stringIds) {
                int ids = Integer.parseInt(s);
                String title = SpM.getString(context, "customer_service_info",
                        "title_" + ids, "");
                String content = SpM.getString(context, "customer_service_info",
                        "content_" + ids, "");
                QuestionItem item = new QuestionItem();
                item.setAnswer(content);
                item.setTitle(title);
                item.setExpanded(false);
                list.add(item);
            }
        }
        // The manual-service entry always goes last, and only when one could be built.
        QuestionItem item = buildManualServerItem();
        if (null != item) {
            list.add(item);
        }
        // A new adapter replaces any earlier one, so a repeated load shows a fresh, fully
        // collapsed list.
        QuestionAdapter adapter = new QuestionAdapter(list);
        chatRecyclerView.setAdapter(adapter);
    }

    /**
     * Uses the shared LoadingDialog instance and re-initialises it with this activity before each
     * show or dismiss.
     */
    private void showLoading(boolean isShow) {
        LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
        mLoadingDialog.init(context);
        if (isShow) {
            mLoadingDialog.show(R.string.paying_waiting);
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.to_manual_server) {
            String chatUrl = SpM.getString(context, "customer_service_info",
                    "to_chat_url", "");
            // Only URLs starting with "http" are opened; otherwise the click does nothing.
            if (!TextUtils.isEmpty(chatUrl) && chatUrl.startsWith("http")) {
                QqGroupHelper.openUrl(context, chatUrl);
            }
        }
    }

    /**
     * Returns null in three cases: a chat URL exists (only the button is shown), no answer JSON is
     * stored, or the JSON fails to parse. Otherwise it returns one collapsed item whose answer is
     * a styled text with a tappable line per JSON entry. The title falls back to the to_manual
     * string resource when none is stored.
     */
    private QuestionItem buildManualServerItem() {
        String answer = SpM.getString(context, "customer_service_info",
                "to_manual_answer_group", "");
        String title = SpM.getString(context, "customer_service_info",
                "to_manual_title", "");
        if (TextUtils.isEmpty(title)) {
            title = ResUtil.getString(context, R.string.to_manual);
        }

        //[{"content":...,"qq":...,"qq_key":...,"types":...}, ...]
        try {
            SpannableStringBuilder answerItem = new SpannableStringBuilder();
            String chatUrl = SpM.getString(context, "customer_service_info",
                    "to_chat_url", "");
            // A valid chat URL takes precedence over the JSON answer group: the button is shown
            // and no list item is made.
            if (!TextUtils.isEmpty(chatUrl) && chatUrl.startsWith("http")) {
                manualServerButton.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(answer)) {
                return null;
            } else {
                QuestionItem item = new QuestionItem();
                item.setTitle(title);
                item.setExpanded(false);
                JSONArray jsonArray = new JSONArray(answer);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String content = jsonObject.optString("content");
                    // Each '#' in the stored content becomes a line break, e.g. "Hours#9-18" shows
                    // as two lines.
                    content = content.replaceAll("#", "\n");
                    String qq = jsonObject.optString("qq");
                    String qqKey = jsonObject.optString("qq_key");//qq群key
                    final int types = jsonObject.optInt("types");
                    String finalContent = content;
                    String copyAndJoinQqGroup = context.getString(R.string.copy_and_join_qq_group);
                    // Type 1 appends the QQ number to the text and switches the link label; every
                    // other type keeps the group label.
                    if (types == 1) {//1 qq个人
                        finalContent += qq;
                        copyAndJoinQqGroup = context.getString(R.string.copy_and_qq);
                    }
                    String joinQqGroupUrl = copyAndJoinQqGroup;
                    // The whole label becomes one clickable span, from 0 to its length.
                    SpannableString line = new SpannableString(joinQqGroupUrl);
                    line.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Copies the QQ value to the clipboard first, then opens QQ with the
                            // entry's type and group key.
                            QqGroupHelper.prepare(context);
                            QqGroupHelper.copyText(context, qq);
                            QqGroupHelper.joinQq(context, types, qq, qqKey);
                            //解决点击clickableSpan后文本颜色改变问题
                            if (widget instanceof TextView) {
                                ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Styles the link with a fixed color and 14sp size, and with no
                            // underline.
                            ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                            ds.setTextSize(DensityUtil.spToPx(context, 14f));
                            ds.setUnderlineText(false);
                        }
                    }, 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    answerItem.append(finalContent).append("\n").append(line).append("\n");
                }
                item.setAnswer(answerItem);
                return item;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPageTitle() {
        return "客服咨询";
    }

    /**
     * Holds the caller's list by reference, so the expanded flags live in the items and survive
     * row recycling.
     */
    static class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
        private final List<QuestionItem> items;

        public QuestionAdapter(List<QuestionItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ba,
                    null);
            QuestionViewHolder holder = new QuestionViewHolder(view);
            // The listener is set once per holder and reads the holder's current position at click
            // time, so a recycled row toggles the item it now shows.
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or relaid out; the click is
                // ignored then.
                if (position != RecyclerView.NO_POSITION) {
                    QuestionItem item = items.get(position);
                    item.setExpanded(!item.isExpanded());
                    Log.d("CustomerConsult", "onClick: onBindViewHolder");
                    // Rebinds just this row so onBindViewHolder reapplies the visibility and the
                    // arrow rotation.
                    notifyItemChanged(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            QuestionItem item = items.get(position);
            holder.questionText.setText(item.getTitle());
            // The arrow is rotated -90 when expanded and 90 when collapsed. The answer text is set
            // only when expanded.
            if (item.isExpanded()) {
                holder.answerText.setVisibility(View.VISIBLE);
                holder.answerText.setText(item.getAnswer());
                holder.foldIcon.setRotation(-90);
            } else {
                holder.answerText.setVisibility(View.GONE);
                holder.foldIcon.setRotation(90);
            }
            // 增加可点击链接
            holder.answerText.setMovementMethod(ClickableTextView.ClickMovementMethod.getInstance());
            holder.answerText.setFocusable(false);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the row's views once, so binding does no lookups.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout titleLayout;
        private final TextView questionText;
        private final ImageView foldIcon;
        private final ClickableTextView answerText;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_title);
            questionText = itemView.findViewById(R.id.tv_question);
            foldIcon = itemView.findViewById(R.id.iv_fold);
            answerText = itemView.findViewById(R.id.tv_answer);
            // The answer stays hidden until a bind shows it for an expanded item.
            answerText.setVisibility(View.GONE);
        }
    }
}
