package com.elnovan.wxdk.ad.banner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.cloud.event.EventManager;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.pay.alipay.VipTimeDisplay;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

/** The VIP page: the member's VIP and no-ad end times, and the way to pay. */
public class PayMoreCountsFragment extends Fragment {
    private Intent intent;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_more_counts, container, false);
        // The app's pay page, as the cloud module's pay event opens it (AppBridge: CloudPayActivity).
        view.findViewById(R.id.tv_to_pay).setOnClickListener(v -> EventManager.getInstance().jumpToPay(requireActivity(), new JSONObject()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showPayState();
        // The server's pay state is kept in prefs "alipay", where this page and PU read it.
        Context context = requireContext().getApplicationContext();
        ThreadUtil.runOnBackground(() -> {
            try {
                PayResult result = ShareUtil2.queryAlreadyPay(context);
                context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                        .putInt("vip", result.getPayStatus()).putInt("order_type", result.getOrderType()).apply();
                ThreadUtil.runOnUiThread(() -> {
                    if (isResumed()) showPayState();
                });
            } catch (Exception e) {
                Log.e("PayMoreCountsFragment", "queryAlreadyPay: " + e);
            }
        });
    }

    private void showPayState() {
        View view = getView();
        SharedPreferences sp = requireContext().getSharedPreferences("alipay", Context.MODE_PRIVATE);
        TextView time = view.findViewById(R.id.tv_vip_time);
        time.setText(null); // a level without an end time writes no line: the last state's line does not stay
        VipTimeDisplay.Companion.getInstance().dealVipTimeShow(requireContext(), sp.getInt("vip", 0),
                endTime(sp, "end_time"), endTime(sp, "ad_end_time"), time, (TextView) view.findViewById(R.id.tv_no_ad_time));
    }

    /** The end time kept under key, or "" where the server gave none, so no date is shown for it. */
    private static String endTime(SharedPreferences sp, String key) {
        return sp.contains(key) ? String.valueOf(sp.getLong(key, 0L)) : "";
    }
}
