package com.elnovan.wxdk.ad.banner;

/** One JD installment plan: total amount, number of installments (0 = none) and the fee. */
public class InstallmentPlan {
    private float amount;
    private int installments;
    private float fee;

    public float getAmount() {
        return amount;
    }

    public int getInstallments() {
        return installments;
    }

    public float getFee() {
        return fee;
    }
}
