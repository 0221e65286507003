/*
 * Shows a purchase page for one cloud phone. It reads that phone's VIP state from intent extras,
 * draws the header, fetches a product price list over HTTP and shows the products as a
 * single-choice list. If the fetch fails it shows a toast and finishes. The chosen product is kept
 * in checkedOrderInfo, which the list update, item taps, the buy button and the analytics reports
 * all read. A successful payment either refreshes the VIP state at once or, when no one is logged
 * in, stores a flag in preferences and forces login; onResume then finishes the refresh or asks
 * for login again.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudProduct;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.dialog.LoadingDialog;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.launch.config.ConfigFetcher;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.PangolinDiscountManager;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.BaseActivity;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.HttpClient;
import com.elnovan.wxdk.settings.PayManager;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.settings.WebViewActivity;
import com.elnovan.wxdk.settings.banner.CommonAdapter;
import com.elnovan.wxdk.ad.banner.IconViewHolder;
import com.elnovan.wxdk.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose header and product list are driven by uid, vipFlag, storageLimited and endTime.
 * These come from launch(...) through intent extras and are later overwritten by refreshVipStatus.
 */
public class CloudPayActivity extends BaseActivity {


    /**
     * Set to the activity itself in onCreate before initView, because the adapter, layout manager
     * and callbacks use it.
     */
    private Context appContext;
    /**
     * Read from the intent and logged only; the payment map sends uid + 1 as its spaceId.
     */
    private int spaceId;
    private int uid;
    private int cRid;
    /**
     * Subscription end in seconds, as expected by timestampToDate. A value of 0 or less shows
     * "未开通" and makes the order title use "订购" instead of "续费".
     */
    private int endTime;
    /**
     * Stored from the intent and from refreshVipStatus, but never read for display here.
     */
    private int serverTime;

    private CommonAdapter<CloudProduct.CloudOrderInfo> orderAdapter;
    /**
     * Stays null until a non-empty product list arrives. The buy path returns early while it is
     * null, and the report helpers dereference it without a check.
     */
    private CloudProduct.CloudOrderInfo checkedOrderInfo;
    private TextView tagView;
    private ImageView phoneIconView;
    private TextView descView;
    private String cloudPayTitle;
    /**
     * Handled as 0, 1 or 2 in updateVipUi; 1 picks the gold drawables and 2 the diamond ones. It
     * also decides product filtering and the upgrade tip.
     */
    private int vipFlag;
    private String vipFlagDesc;
    private String storageSize;
    private boolean storageLimited;
    /**
     * Set when a payment succeeds while logged out, so the next onResume (after the login screen)
     * refreshes the VIP state once.
     */
    private boolean needRefreshVip = false;
    private TextView titleView;
    private TextView storageView;
    private CheckBox protocolCheckBox;
    private TextView protocolView;
    /**
     * Created on first use by showLoading and reused after that.
     */
    private Dialog loadingDialog;

    /**
     * Does not show the dialog if it is already showing or the activity is finishing, so repeated
     * calls add no second dialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setTitle(getString(R.string.loading_please_wait));
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Skips dismissal when the activity is finishing; finish() is still called in that case.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .putKey("da_uid", uid)
                .apply("da_ui_activity_event");
        setContentView(R.layout.activity_cloud_pay);
        appContext = this;
        initView();
        showLoading();
        try {
            String priceListUrl = CommonData.CLOUD_PRICE_LIST;
            // The callback may arrive off the main thread, so every UI change below is posted with
            // ThreadUtil.runOnUiThread.
            HttpClient.getInstance().request(priceListUrl, "", new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.debug("CloudPayActivity", "onSuccess: " + response);
                    // An empty body, a code other than 1, or a missing or empty data array are all
                    // routed to onFailed. Each of these ends the page with a toast.
                    if (TextUtils.isEmpty(response)) {
                        onFailed("response is empty");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code != 1) {
                            onFailed("error coce => " + code);
                            return;
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            onFailed("data is empty");
                            return;
                        }

                        // Gson maps each element of the data array to a CloudOrderInfo; a
                        // malformed array throws and is caught below.
                        List<CloudProduct.CloudOrderInfo> productList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CloudProduct.CloudOrderInfo>>() {
                        }.getType());
                        LogUtil.debug("CloudPayActivity", "onSuccess: productList = " + (productList != null ? productList.size() : null));
                        // updateProducts preselects the first offered product. That selection is
                        // reported as a buy click only when one exists, for example when the
                        // filter leaves nothing.
                        ThreadUtil.runOnUiThread(() -> {
                            updateProducts(productList);
                            if (checkedOrderInfo != null) {
                                reportBuyClick();
                            }
                            dismissLoading();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("CloudPayActivity", "onSuccess: has exception = " + e.getMessage());
                        onFailed("onsuccess => " + e.getMessage());
                    }
                }

                @Override
                public void onFailed(String error) {
                    Log.d("CloudPayActivity", "onFailed: " + error);
                    ThreadUtil.runOnUiThread(() -> showErrorAndFinish(error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CloudPayActivity", "onCreate: has exception = " + e.getMessage());
            showErrorAndFinish("服务器异常，请稍后再试");
        }
    }

    /**
     * Dismisses the loading dialog before finishing so the dialog does not outlive the activity.
     */
    private void showErrorAndFinish(String error) {
        dismissLoading();
        ToastUtils.showToast(appContext, error);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefreshVip) {
            refreshVipStatus();
            needRefreshVip = false;
        }
        // While still logged out, a stored pay-success flag makes every resume open the login
        // screen again.
        boolean hasLogin = EventManager.getInstance().checkHasLogin(appContext);
        LogUtil.debug("CloudPayActivity", "onResume: hasLogin = " + hasLogin);
        if (!hasLogin) {
            Boolean paySuccessCloud = SpM.getBoolean(this, "pay_pre_use_file", "user_pay_success_cloud", false);
            LogUtil.debug("CloudPayActivity", "onResume: paySuccessCloud = " + paySuccessCloud);
            if (paySuccessCloud) {
                forceLogin();
            }
        }
    }

    /**
     * Missing int extras become 0, missing strings null and the boolean false. The title key is
     * spelled cloudPayTilte here and in launch, so both must change together.
     */
    private void parseIntent() {
        uid = getIntent().getIntExtra("uid", 0);
        spaceId = getIntent().getIntExtra("spaceId", 0);
        cRid = getIntent().getIntExtra("c_rid", 0);
        endTime = getIntent().getIntExtra("endTime", 0);
        serverTime = getIntent().getIntExtra("serverTime", 0);
        cloudPayTitle = getIntent().getStringExtra("cloudPayTilte");
        vipFlag = getIntent().getIntExtra("vipFlag", 0);
        vipFlagDesc = getIntent().getStringExtra("vipFlagDesc");
        storageSize = getIntent().getStringExtra("storageSize");
        storageLimited = getIntent().getBooleanExtra("storageLimited", false);
        LogUtil.debug("CloudPayActivity", "handleIntent: uid = " + uid + ", spaceId = " + spaceId + ", c_rid = " + cRid
                + ", endTime = " + endTime + ", serverTime = " + serverTime + ", cloudPayTilte = " + cloudPayTitle
                + ", vipFlag = " + vipFlag + ", vipFlagDesc = " + vipFlagDesc + ", storageSize = " + storageSize
                + ", fromStorageLimited = " + storageLimited);

        // launch passes an empty string when the JSON lacks vipFlagDesc, and that also gets this
        // default label.
        if (TextUtils.isEmpty(vipFlagDesc)) {
            vipFlagDesc = getString(R.string.cloud_phone_common_vip);
        }
    }

    /**
     * A null or empty list returns early and keeps the current selection and adapter contents.
     * This method is also rerun after a VIP refresh with the adapter's current data.
     */
    private void updateProducts(List<CloudProduct.CloudOrderInfo> productList) {
        if (productList == null || productList.isEmpty()) {
            return;
        }
        // Java's && binds tighter than ||, so this reads (storageLimited && vipFlag == 1) ||
        // vipFlag == 2. A diamond holder, or a gold holder who ran out of storage, is offered only
        // the diamond product ("113"). If no "113" entry exists, the list becomes empty, and
        // nothing is preselected.
        if (storageLimited && vipFlag == 1 || vipFlag == 2) {
            List<CloudProduct.CloudOrderInfo> diamondList = new ArrayList<>();
            for (CloudProduct.CloudOrderInfo data : productList) {
                if (TextUtils.equals(data.orderType, "113")) {
                    diamondList.add(data);
                    break;
                }
            }
            productList = diamondList;
        }

        // The first remaining entry is marked checked and becomes the selection. With the filter
        // above, a list lacking "113" gives a null selection and an empty adapter.
        CloudProduct.CloudOrderInfo orderInfo = productList.isEmpty() ? null : productList.get(0);
        LogUtil.debug("CloudPayActivity", "updateUI: " + orderInfo);
        if (orderInfo != null) {
            orderInfo.checked = true;
        }
        checkedOrderInfo = orderInfo;
        if (orderAdapter != null) {
            // The adapter is null only before initView has run.
            orderAdapter.upDateData(productList);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Must run after setContentView; the views found here are reused by updateVipUi and
     * setupProtocolText.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> CloudPayActivity.this.onBackClick(v));
        titleView = findViewById(com.kwad.sdk.R.id.title);
        ((TextView) findViewById(R.id.tv_hat_num)).setText(String.valueOf(uid + 1));
        ((TextView) findViewById(R.id.tv_my_cloud_phone)).setText(getString(R.string.cloud_phone) + (uid + 1));
        // Phone numbers shown to the user are uid + 1, so uid 0 shows as 1.
        tagView = findViewById(R.id.tv_cloud_phone_tag);
        phoneIconView = findViewById(R.id.iv_cloud_phone);
        storageView = findViewById(R.id.tv_cloud_phone_storage);
        descView = findViewById(R.id.tv_cloud_phone_desc);
        RecyclerView recyclerView = findViewById(R.id.recycler_order);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; updateProducts fills it once the price list arrives.
        orderAdapter = new CommonAdapter<CloudProduct.CloudOrderInfo>(appContext, R.layout.item_cloud_order, new ArrayList<>()) {
            @Override
            public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                IconViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The listener is attached once per holder and reads the adapter position at click
                // time, so recycled holders still map to the right item.
                holder.itemView.setOnClickListener(v -> this.onItemClick(holder, v));
                return holder;
            }

            // NO_POSITION occurs while the item is being removed or the data is changing, so such
            // clicks are dropped. The loop clears every checked flag so only the tapped product
            // stays selected, which keeps the choice single.
            private void onItemClick(IconViewHolder holder, View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                CloudProduct.CloudOrderInfo data = mDatas.get(adapterPosition);
                for (CloudProduct.CloudOrderInfo productData : mDatas) {
                    productData.checked = false;
                }
                data.checked = true;
                checkedOrderInfo = data;
                reportBuyClick();
                // A full refresh is used because the old and the new checked rows both need
                // rebinding.
                notifyDataSetChanged();
            }

            @Override
            public void onBindViewHolder(IconViewHolder holder, int position) {
                CloudProduct.CloudOrderInfo orderInfo = mDatas.get(position);
                TextView tvOrderTitle = (TextView) holder.getView(R.id.tv_order_title);
                ImageView ivCloudPhone = (ImageView) holder.getView(R.id.iv_cloud_phone);
                TextView tvCloudPhoneTag = (TextView) holder.getView(R.id.tv_cloud_phone_tag);
                TextView tvOrderDesc = (TextView) holder.getView(R.id.tv_order_desc);
                TextView tvUpgradeVipTips = (TextView) holder.getView(R.id.tv_upgrade_vip_tips);
                boolean showUpgradeTips = CloudPayActivity.this.vipFlag == 1;
                View view = holder.getView(R.id.item_content);
                // Selected state drives the row's checked appearance through the item_content
                // view.
                view.setSelected(orderInfo.checked);
                switch (orderInfo.orderType) {
                    case "112":
                        tvOrderTitle.setText(R.string.cloud_phone_gold_vip);
                        ivCloudPhone.setImageResource(R.drawable.ic_cloud_phone_gold);
                        tvCloudPhoneTag.setBackgroundResource(R.drawable.bg_cloud_tag_gold);
                        tvCloudPhoneTag.setTextColor(Color.parseColor("#392B19"));
                        showUpgradeTips = false;
                        break;
                    case "113":
                        tvOrderTitle.setText(R.string.cloud_phone_diamond_vip);
                        ivCloudPhone.setImageResource(R.drawable.ic_cloud_phone_diamond);
                        tvCloudPhoneTag.setBackgroundResource(R.drawable.bg_cloud_tag_diamond);
                        tvCloudPhoneTag.setTextColor(Color.parseColor("#FFF2CC"));
                        break;
                }

                tvUpgradeVipTips.setVisibility(showUpgradeTips ? View.VISIBLE : View.GONE);

                tvCloudPhoneTag.setText(orderInfo.orderTitle);
                tvOrderDesc.setText(orderInfo.orderSubTitle);
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                String priceUnit = getString(R.string.order_price_per_month);
                // The price string resource is formatted with orderCurrentPrice. Characters from
                // index 1 up to the first "/" are enlarged to 24dp, so the first character keeps
                // its normal size. For example, in a text like "¥19.9/月" the "/" is at index 5 and
                // "19.9" is enlarged. With no "/" the text stays uniform.
                String price = String.format(priceUnit, orderInfo.orderCurrentPrice);
                SpannableString spannableString = new SpannableString(price);
                int index = price.indexOf("/");
                if (index != -1) {
                    spannableString.setSpan(new AbsoluteSizeSpan(24, true), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvPrice.setText(spannableString);

            }

        };
        // Adds an 18dp gap above every row except the first.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition != 0) {
                    outRect.top = DensityUtil.dp2px(appContext, 18);
                }
            }
        });
        recyclerView.setAdapter(orderAdapter);

        protocolView = findViewById(R.id.vip_user_protocol);
        // LinkMovementMethod is needed for the ClickableSpan set in setupProtocolText to receive
        // taps.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox = findViewById(R.id.check_vip_protocol);
        // Only checking the box is reported; unchecking is just logged.
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("CloudPayActivity", "onCheckedChanged: " + buttonView + ", " + isChecked);
            if (isChecked) {
                BiReport.builder().clickView(getPageName(), getPageName() + "-开通前请同意");
            }
        });
        setupProtocolText();

        // Draws the header from the intent values before any product data arrives.
        updateVipUi();

        findViewById(R.id.tv_cloud_to_pay).setOnClickListener(v -> CloudPayActivity.this.onBuyClick(v));


    }

    /**
     * Checks run in this order: login (only when there is no device uuid), network, then a
     * selected product. Each failed check returns without paying.
     */
    private void onBuyClick(View v) {

        String deviceUuid = DualaidApkInfoUser.getDeviceUuid(appContext);
        Log.d("CloudPayActivity", "initView: deviceUuid = " + deviceUuid);
        if (TextUtils.isEmpty(deviceUuid)) {
            //没有设备 uuid 时必须先登录才能购买
            if (!EventManager.getInstance().checkHasLogin(appContext)) {
                ToastUtils.showToast(appContext, "请先登录,再购买");
                forceLogin();
                return;
            }
        }

        if (!AppInfoUtil.isNetworkAvailable(appContext)) {
            ToastUtil.show(appContext, ResUtil.getString(appContext, R.string.umcsdk_network_error));
            return;
        }

        Log.d("CloudPayActivity", "initView: checkedOrderInfo=" + checkedOrderInfo);
        if (checkedOrderInfo == null) {
            return;
        }

        BiReport.builder().clickView(getPageName(), getPageName() + "-立即购买", null, String.valueOf(uid));
        // orderCurrentPrice must be a numeric string; Float.parseFloat throws
        // NumberFormatException otherwise, and nothing in this method catches it.
        String strategy = PangolinDiscountManager.getDiscountStrategyGroup(appContext);
        BiReport report = BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_order_name", "云手机月费")
                .putKey("da_order_id", checkedOrderInfo.orderId)
                .putKey("da_vip_type", checkedOrderInfo.orderTitle)
                .putKey("da_order_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                .putKey("da_order_pay_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                .putKey("da_pay_type_id", 1)
                .putKey("da_pay_type_name", "支付宝")
                .putKey("da_ticket_is_use", "否")
                .putKey("da_ticket_id", "")
                .putKey("da_use_discount_strategy", "否")
                .putKey("da_discount_strategy_group", strategy)
                .putKey("da_uid", uid);
        // The JSON snapshot is taken before da_view is added, so payBiJson carries the order
        // fields without the view name.
        String data = report.getJsonObject().toString();

        report.putKey("da_view", getPageName() + "-立即购买")
                .apply("da_click");

        Map<String, Object> params = new HashMap<>();
        params.put("orderType", checkedOrderInfo.orderType);
        params.put("orderId", checkedOrderInfo.orderId);
        // The server receives uid + 1 as spaceId, for example 1 for the first phone.
        params.put("spaceId", uid + 1);
        params.put("cloud", 1);
        params.put("flag", "cloud");
        params.put("money", checkedOrderInfo.orderCurrentPrice);
        // With uid 1 and endTime greater than 0 the title becomes "云手机2续费"; with endTime 0 it
        // becomes "云手机2订购".
        params.put("title", "云手机" + (uid + 1) + (endTime > 0 ? "续费" : "订购"));
        params.put("payBiJson", data);

        LogUtil.debug("CloudPayActivity", "initView: " + params);
        PayManager.getInstance().pay(CloudPayActivity.this, params, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int code, String payType, Object info, String orderId) {
                LogUtil.debug("CloudPayActivity", "onPayFinish: " + code + ", result = " + payType + ", object = " + info + ", payId = " + orderId);
                if (TextUtils.isEmpty(payType)) {
                    Log.e("CloudPayActivity", "onPayFinish: empty result");
                    return;
                }
                ThreadUtil.runOnUiThread(() -> handlePayResult(payType));
            }

            // The result is reported before branching, so success, cancel and failure are all
            // recorded. "9000" is the only success, and "6001" gets its own not-completed toast.
            private void handlePayResult(String payType) {
                reportPayResult(payType);
                if (TextUtils.equals(payType, "9000")) {
                    ToastUtils.showToast(appContext, "支付成功");
                    boolean hasLogin = EventManager.getInstance().checkHasLogin(appContext);
                    if (!hasLogin) {
                        //跳转到登录页
                        SpM.putBoolean(appContext, "pay_pre_use_file", "user_pay_success_cloud", true);
                        SpM.putLong(appContext, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                        forceLogin();
                        needRefreshVip = true;
                    } else {
                        refreshVipStatus();
                    }
                } else if (TextUtils.equals(payType, "6001")) {
                    ToastUtils.showToast(appContext, "支付未完成");
                } else {
                    ToastUtils.showToast(appContext, "支付失败");
                }
            }

            @Override
            public void onPayFinish(int i, int i2, String s) {
                Log.d("CloudPayActivity", "onPayFinish: " + i + ", result = " + i2 + ", payId = " + s);
            }
        });
    }

    /**
     * Passes payPreToLogin so the login flow is told it was started from payment.
     */
    private void forceLogin() {
        Log.d("CloudPayActivity", "forceLogin: ");
        Map<String, Object> map = new HashMap<>();
        map.put("payPreToLogin", true);
        GameUtil.startLogin(CloudPayActivity.this, map);
    }

    /**
     * Needs a non-null checkedOrderInfo with a numeric price. The callers call it only right after
     * a selection is set.
     */
    private void reportBuyClick() {
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_order_name", "云手机月费")
                .putKey("da_order_id", checkedOrderInfo.orderId)
                .putKey("da_vip_type", checkedOrderInfo.orderTitle)
                .putKey("da_order_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                .putKey("da_order_pay_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                .putKey("da_uid", uid)
                .putKey("da_view", getPageName() + "-" + checkedOrderInfo.orderTitle)
                .apply("da_click");
    }

    /**
     * Wrapped in try so that a null selection or a non-numeric price cannot stop handlePayResult
     * from showing its toast. da_is_success is derived from the same "9000" test used for success.
     */
    private void reportPayResult(String result) {
        try {
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_order_name", "云手机月费")
                    .putKey("da_order_id", checkedOrderInfo.orderId)
                    .putKey("da_vip_type", checkedOrderInfo.orderTitle)
                    .putKey("da_order_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                    .putKey("da_order_pay_price", Float.parseFloat(checkedOrderInfo.orderCurrentPrice))
                    .putKey("da_pay_type_id", 1)
                    .putKey("da_pay_type_name", "支付宝")
                    .putKey("da_is_success", TextUtils.equals(result, "9000") ? "da_success" : "da_fail")
                    .putKey("da_result_status_value", result)
                    .putKey("da_ticket_is_use", "否")//是否使用优惠券
                    .putKey("da_ticket_id", "")
                    .putKey("da_use_discount_strategy", "否")//使用对应的优惠策略
                    .putKey("da_uid", uid)
                    .apply("da_pay_result");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches asynchronously; a failure is only logged and the page keeps its current state.
     */
    private void refreshVipStatus() {
        ConfigFetcher.fetchVipStatus(appContext, new ConfigFetcher.FetchCallback() {
            @Override
            public void onSuccess(VipStatusInfo info) {
                ThreadUtil.runOnUiThread(() -> applyVipStatus(info));
            }

            // info is only null-checked; the new values come from CloudUserInfoManager for this
            // uid. The title switches to the renewal text, and the products are filtered again so
            // a new diamond flag narrows the list.
            private void applyVipStatus(VipStatusInfo info) {
                if (info != null) {
                    serverTime = CloudUserInfoManager.getInstance().getServerTime();
                    endTime = CloudUserInfoManager.getInstance().getEndTime(uid);
                    VipStatusInfo.ListDTO listDTO = CloudUserInfoManager.getInstance().getSpaceVipInfo(uid);
                    Log.d("CloudPayActivity", "onSuccess: listDTO = " + listDTO);
                    if (listDTO != null) {
                        vipFlag = listDTO.vipFlag;
                        vipFlagDesc = listDTO.vipFlagDesc;
                        storageSize = listDTO.storageSize;
                    }
                    cloudPayTitle = appContext.getString(R.string.cloud_pay_renewal);
                    updateVipUi();
                    if (orderAdapter != null) {
                        updateProducts(orderAdapter.getDatas());
                    }
                }
            }

            @Override
            public void onFailed(String desc) {
                Log.d("CloudPayActivity", "onFailed: " + desc);
            }
        });
    }

    /**
     * Reads titleView, descView, tagView, phoneIconView and storageView, so it must run after
     * initView.
     */
    private void updateVipUi() {
        if (!TextUtils.isEmpty(cloudPayTitle)) {
            titleView.setText(cloudPayTitle);
        }
        descView.setVisibility(View.VISIBLE);
        // The expiry text is still set when hidden, so later visibility changes show a current
        // date.
        if (endTime <= 0) {
            descView.setText("未开通");
        } else {
            //第一台云手机且 vipFlag 为 0 时隐藏有效期
            if (vipFlag == 0 && uid == 0) {
                descView.setVisibility(View.GONE);
            }
            descView.setText(getString(R.string.cloud_phone_vip_time) + timestampToDate(endTime));
        }
        tagView.setText(vipFlagDesc);
        tagView.setTextColor(Color.parseColor("#333333"));
        // The icon, tag and storage row show when the phone has a VIP flag or is the first phone.
        // For example, uid 2 with vipFlag 0 hides all three. A flag above 2 shows them without
        // changing the drawables.
        if (vipFlag > 0 || uid == 0) {
            switch (vipFlag) {
                case 1:
                    phoneIconView.setImageResource(R.drawable.ic_cloud_phone_gold);
                    tagView.setBackgroundResource(R.drawable.bg_cloud_tag_gold);
                    tagView.setTextColor(Color.parseColor("#392B19"));
                    break;
                case 2:
                    phoneIconView.setImageResource(R.drawable.ic_cloud_phone_diamond);
                    tagView.setBackgroundResource(R.drawable.bg_cloud_tag_diamond);
                    tagView.setTextColor(Color.parseColor("#FFF2CC"));
                    break;
                case 0:
                    phoneIconView.setImageResource(R.drawable.ic_cloud_phone_common);
                    tagView.setBackgroundResource(R.drawable.bg_cloud_tag_common);
                    break;
            }
            phoneIconView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
            storageView.setVisibility(View.VISIBLE);
            storageView.setText(String.format(getString(R.string.storage_space_limited), storageSize));
        } else {
            phoneIconView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null JSON object starts nothing. Missing ints become 0, missing strings "" and a missing
     * boolean false, and these are copied one to one into the extras that parseIntent reads.
     */
    public static void launch(Context context, JSONObject jsonObject) {
        LogUtil.debug("CloudPayActivity", "startSelf: " + jsonObject);
        if (jsonObject == null) {
            Log.e("CloudPayActivity", "startSelf: jsonObject is null");
            return;
        }
        int spaceId = jsonObject.optInt("spaceId");
        int uid = jsonObject.optInt("uid");
        int crid = jsonObject.optInt("c_rid");
        int endTime = jsonObject.optInt("endTime");
        int serverTime = jsonObject.optInt("serverTime");
        int vipFlag = jsonObject.optInt("vipFlag");
        String cloudPayTitle = jsonObject.optString("cloudPayTilte");
        String vipFlagDesc = jsonObject.optString("vipFlagDesc");
        String storageSize = jsonObject.optString("storageSize");
        boolean fromStorageLimited = jsonObject.optBoolean("storageLimited");

        Intent intent = new Intent(context, CloudPayActivity.class);
        intent.putExtra("spaceId", spaceId);
        intent.putExtra("uid", uid);
        intent.putExtra("c_rid", crid);
        intent.putExtra("endTime", endTime);
        intent.putExtra("serverTime", serverTime);
        intent.putExtra("cloudPayTilte", cloudPayTitle);
        intent.putExtra("vipFlag", vipFlag);
        intent.putExtra("vipFlagDesc", vipFlagDesc);
        intent.putExtra("storageSize", storageSize);
        intent.putExtra("storageLimited", fromStorageLimited);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
        Log.d("CloudPayActivity", "finish: ");
    }

    /**
     * 将时间戳转为时间字符串
     *
     * @param stamp 格式为秒
     */
    private String timestampToDate(int stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(Long.parseLong(stamp + "000"));
        String stampToDate = sdf.format(date);
        Log.d("CloudPayActivity", "stampToDate: " + stampToDate);
        return stampToDate;
    }

    /**
     * Makes only the user_protocol substring clickable. When the full text does not contain it,
     * the text is shown without any link.
     */
    private void setupProtocolText() {
        // 获取用户协议的完整文本
        String fullText = appContext.getString(R.string.cloud_pay_user_protocol);
        SpannableString spannableString = new SpannableString(fullText);

        // 查找文本中的“用户协议”
        String targetText = appContext.getString(R.string.user_protocol);
        int startIndex = fullText.indexOf(targetText);

        if (startIndex != -1) { // 确保找到目标文本
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 当点击时，处理点击事件，例如打开一个链接
                    Intent intent = new Intent(appContext, WebViewActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is added to the intent even though the activity
                    // itself starts it. The highlight is cleared afterwards so the tapped span
                    // does not stay coloured.
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);//跳转到会员协议
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    if (widget instanceof TextView) {
                        TextView textView = (TextView) widget;
                        textView.setHighlightColor(appContext.getResources().getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 设置文本颜色
                    ds.setColor(appContext.getResources().getColor(R.color.color_222222));
                }
            };

            spannableString.setSpan(clickableSpan, startIndex, startIndex + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        protocolView.setText(spannableString);
    }

    @Override
    public String getPageName() {
        return "云手机" + cloudPayTitle;
    }
}
