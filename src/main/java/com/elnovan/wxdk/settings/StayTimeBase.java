package com.elnovan.wxdk.settings;

/** A queued statistic record; records are chained through next. */
public abstract class StayTimeBase {
    public abstract int getAppId();
    public abstract int getDataOption();
    public abstract void setDataOption(int dataOption);
    public abstract int getState();
    public abstract void setState(int state);
    public abstract int getReTryCount();
    public abstract void setReTryCount(int reTryCount);
    public abstract StayTimeBase getNext();
    public abstract void setNext(StayTimeBase next);
    public abstract String getData();
    public abstract void setData(String data);
    public abstract int getRequestType();
    public abstract void setLastTime(long lastTime);
}
