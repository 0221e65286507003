/*
 * Bottom-anchored dialog fragment that lists installment plans, lets the user pick one and hands
 * the choice to a listener. setPlans must run before the dialog is created, because onCreateDialog
 * builds the rows from planList once, and a null list leaves the list empty. The first plan starts
 * selected. Tapping a row moves the selection and its check mark. The sure button reports the
 * selection and closes the dialog. itemCheckedViews links each plan to its check image so onClick
 * can reset all of them.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elnovan.wxdk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JdInstallmentDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private TextView totalAmountView;
    private TextView descriptionView;
    private ArrayList<InstallmentPlan> planList;
    private LinearLayout container;
    private InstallmentPlan selectedPlan;
    /**
     * Keyed by plan object, so lookups depend on InstallmentPlan's equals and hashCode.
     */
    HashMap<InstallmentPlan, View> itemCheckedViews = new HashMap<>();
    private OnPlanSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.remove_ad_dialog_theme);
        dialog.setContentView(R.layout.ui3);
        dialog.setCanceledOnTouchOutside(true);

        // A transparent background, full width, wrap-content height and bottom gravity make the
        // dialog sit as a sheet at the bottom of the screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

        // initViews must run first: populatePlans writes to totalAmountView and descriptionView
        // and adds rows to container.
        initViews();
        populatePlans();

        return dialog;
    }

    private void initViews() {
        totalAmountView = dialog.findViewById(R.id.tv_total_amount);
        descriptionView = dialog.findViewById(R.id.price_description);
        ImageView closeButton = dialog.findViewById(R.id.iv_close);
        TextView sureButton = dialog.findViewById(R.id.baitiao_sure);

        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        container = dialog.findViewById(R.id.pay_select_dialog);
    }

    private void populatePlans() {
        if (planList == null) return;

        for (int i = 0; i < planList.size(); i++) {
            InstallmentPlan plan = planList.get(i);
            // Each row is inflated without a parent and is attached to container at the end of the
            // loop.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wa9, null);

            RelativeLayout itemLayout = itemView.findViewById(R.id.rl_pay_jd);
            TextView installmentNumView = itemView.findViewById(R.id.baitiao_installment);
            TextView titleView = itemView.findViewById(R.id.pay_item_title);
            TextView tipsView = itemView.findViewById(R.id.pay_item_tips);
            ImageView itemCheckedImg = itemView.findViewById(R.id.item_checked_img);

            // Only the first plan starts selected: its check shows, the total shows its amount and
            // the description stays hidden.
            if (i == 0) {
                selectedPlan = plan;
                itemCheckedImg.setVisibility(View.VISIBLE);
                totalAmountView.setText("¥" + plan.getAmount());
                descriptionView.setVisibility(View.GONE);
            } else {
                itemCheckedImg.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(this);
            // The tag carries the plan so onClick can recover it from the tapped row.
            itemView.setTag(plan);

            int installments = plan.getInstallments();
            // Zero installments means no split: the count label becomes invisible but keeps its
            // space, and fixed texts replace the per-installment figures.
            if (installments == 0) {
                installmentNumView.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.not_installment);
                tipsView.setText(R.string.zero_service_charge);
            } else {
                installmentNumView.setText(String.format(getString(R.string.jd_installment), installments));
                // Amount divided by the installment count; for example, 1200 over 12 installments
                // gives 100 per installment.
                float perInstallment = plan.getAmount() / installments;
                titleView.setText(String.format(getString(R.string.jd_per_installment), perInstallment));
                tipsView.setText(String.format(getString(R.string.jd_installment_fee), plan.getFee()));
            }

            Log.d("PayJdBTSelectFragment", "initData: itemCheckedImg=" + itemCheckedImg);
            itemCheckedViews.put(plan, itemCheckedImg);
            container.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // Close and sure are matched by id; any other clicked view is treated as a plan row.
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.baitiao_sure) {
            // Without a listener or a selection the dialog stays open and only logs.
            if (listener != null && selectedPlan != null) {
                listener.onPlanSelected(selectedPlan);
                dismiss();
            } else {
                Log.d("PayJdBTSelectFragment", "onClick: mCheckedBean null");
            }
        } else {
            try {
                // A view whose tag is not a plan fails here or on getAmount and ends in the catch,
                // leaving only a stack trace.
                selectedPlan = (InstallmentPlan) v.getTag();
                totalAmountView.setText("¥" + selectedPlan.getAmount());

                // The description is shown only for plans with a non-zero installment count.
                if (selectedPlan.getInstallments() != 0) {
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                ImageView itemCheckedImg = (ImageView) itemCheckedViews.get(selectedPlan);
                Log.d("PayJdBTSelectFragment", "onClick: tag=" + selectedPlan + ", itemCheckedImg=" + itemCheckedImg);

                // Reset all check states
                for (View view : itemCheckedViews.values()) {
                    view.setVisibility(View.GONE);
                }

                // Set selected state
                if (itemCheckedImg != null) {
                    itemCheckedImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read only while the dialog is being created, so later calls do not change rows already
     * built.
     */
    public void setPlans(ArrayList<InstallmentPlan> plans) {
        this.planList = plans;
    }

    /**
     * Read only when the sure button is tapped, so it can be set any time before that.
     */
    public void setOnPlanSelectedListener(OnPlanSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPlanSelectedListener {
        void onPlanSelected(InstallmentPlan plan);
    }

}
