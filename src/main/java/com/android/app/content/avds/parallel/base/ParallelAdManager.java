package com.android.app.content.avds.parallel.base;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.elnovan.wxdk.util.LogUtil;

/**
 * The parallel strategy under the names the splash strategy uses (mLogTag, mMainBean, the
 * position type and the type key).
 */
public abstract class ParallelAdManager<T> extends com.android.app.content.avds.strategy.parallel.ParallelAdManager<T> {

    public String mLogTag = logTag;
    public ParallelAdBean mMainBean;

    /** The position string of the request ("splash_1" ...). */
    public String positionType;

    protected abstract String getAdTypeKey();

    @Override
    protected void positionTypeChanged(String position) {
        positionType = position;
    }

    @Override
    protected String getTypeKey() {
        return getAdTypeKey();
    }

    @Override
    public void logDebug(String log) {
        if (LogUtil.isDebug) {
            LogUtil.debug(mLogTag + "-" + getAdTypeName() + "-" + positionName, log);
        }
    }

    @Override
    public void setAdBean(ParallelAdBean bean) {
        mMainBean = bean;
    }

    @Override
    public ParallelAdBean getAdBean() {
        return mMainBean != null ? mMainBean : super.getAdBean();
    }

    /**
     * Stops the loading threads; returns the type key.
     */
    @Override
    public String destroyAllHandler() {
        destroy();
        return getAdTypeKey();
    }
}
