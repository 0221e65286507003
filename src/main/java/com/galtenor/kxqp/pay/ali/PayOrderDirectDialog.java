package com.galtenor.kxqp.pay.ali;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elnovan.wxdk.ad.banner.MemberActivity;
import com.elnovan.wxdk.pay.alipay.PU;

/** The direct order offer: opens the member pay page; the app opens afterwards only once paid. */
public class PayOrderDirectDialog extends DialogFragment {
    public static final Factory factory = new Factory();
    private Runnable afterPay;

    public static class Factory {
        public PayOrderDirectDialog newInstance(Runnable afterPay) {
            PayOrderDirectDialog dialog = new PayOrderDirectDialog();
            dialog.afterPay = afterPay;
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        startActivity(new Intent(requireActivity(), MemberActivity.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (afterPay != null && (PU.isVip(requireActivity()) || PU.hasPaid(requireActivity()))) {
            dismissAllowingStateLoss();
            afterPay.run();
        }
    }
}
