package com.android.ai.model;

/** The discount offer of the pay config. */
public class PangolinDiscountBean {

    /** The user's discount group; b() is its state, 1 while the direct order offer is open. */
    public static class SubGroup {
        private int state;

        public SubGroup(int state) {
            this.state = state;
        }

        public int b() {
            return state;
        }
    }
}
