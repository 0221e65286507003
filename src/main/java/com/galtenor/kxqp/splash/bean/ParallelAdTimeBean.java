package com.galtenor.kxqp.splash.bean;

/**
 * Ad time settings.
 */
public class ParallelAdTimeBean {

    /** Banner refresh: pause between two loads in seconds. */
    public static class BannerBean {
        public int pauseInterval;
    }
}
