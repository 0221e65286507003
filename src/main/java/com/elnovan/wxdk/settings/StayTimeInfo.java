/*
 * Holds one stay-time record mapped to the "stream_stay_time_info" table, keyed together by app
 * id, state and channel id, with the stay time and last time stored as columns. The other fields,
 * which carry no column annotations, hold a data option defaulting to 3, a retry count, a payload
 * string and a link to the next StayTimeBase, which lets records be chained. The request type is
 * fixed at 4002 through getDefaultRequestType.
 */
package com.elnovan.wxdk.settings;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

@TableName("stream_stay_time_info")
public class StayTimeInfo extends StayTimeBase {

    /**
     * Three fields are marked as primary key, so a row is identified by appid, mState and
     * channelId together.
     */
    @ID(isPrimaryKey = true) @Column("appid")
    private int appId;
    @ID(isPrimaryKey = true) @Column("mState")
    private int state;
    @Column("stayTime")
    private long stayTime;
    @Column("lastTime")
    private long lastTime;
    @ID(isPrimaryKey = true) @Column("channelId")
    private int channelId;

    /**
     * Starts at 3 until setDataOption changes it.
     */
    private int dataOption = 3;
    private int reTryCount = 0;
    /**
     * Link to the following record, which lets StayTimeBase instances form a singly linked chain.
     */
    private StayTimeBase next;
    private String data;

    @Override
    public int getAppId() {
        return appId;
    }

    public int getDefaultRequestType() {
        return 4002;
    }

    @Override
    public int getDataOption() {
        return dataOption;
    }

    @Override
    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getReTryCount() {
        return reTryCount;
    }

    @Override
    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    @Override
    public StayTimeBase getNext() {
        return next;
    }

    @Override
    public void setNext(StayTimeBase next) {
        this.next = next;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Always delegates to the default, so every instance reports 4002.
     */
    @Override
    public int getRequestType() {
        return getDefaultRequestType();
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getStayTime() {
        return stayTime;
    }

    @Override
    public String toString() {
        // The string includes next, so printing the head of a chain prints each linked record
        // nested inside it.
        return "StayTimeBean{" +
                "appId=" + appId +
                ", mState=" + state +
                ", lastTime=" + lastTime +
                ", channelId=" + channelId +
                ", stayTime=" + stayTime +
                ", mDataOption=" + dataOption +
                ", mReTryCount=" + reTryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                '}';
    }
}
