/*
 * Parallel result manager for SplashAvd results whose ad-type label is the fixed string "<开屏>".
 */
package com.android.app.content.avds.splash;

import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.parallel2.ParallelAdResultManager;

public class SplashAdType extends ParallelAdResultManager<SplashAvd> {

    @Override
    public String getAdType() {
        return "<开屏>";
    }


}
