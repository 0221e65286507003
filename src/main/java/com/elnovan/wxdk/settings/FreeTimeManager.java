package com.elnovan.wxdk.settings;

/** Free use time of a clone before it needs membership or login. */
public class FreeTimeManager {
    /** Answers of the free-time check. */
    public interface Callback {
        void onFreeTimeAvailable();

        void onFinish();

        /** The free time of {@code callFrom} has run out. */
        void onFreeTimeOut(String callFrom);
    }
}
