package com.android.push.core;

import com.google.gson.annotations.SerializedName;

/**
 * 推送消息点击后的跳转信息（通知点击意图中 zmpush 参数的 JSON）
 */
public class DeeplinkInfo {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("deeplink")
    private String deeplink;
    @SerializedName("click_type")
    private String clickType;
    @SerializedName("channel")
    private String channel;

    public void setId(int id) { this.id = id; }

    public void setTitle(String title) { this.title = title; }

    public void setDesc(String desc) { this.desc = desc; }

    public void setDeeplink(String deeplink) { this.deeplink = deeplink; }

    public void setClickType(String clickType) { this.clickType = clickType; }

    public void setChannel(String channel) { this.channel = channel; }

    public int id() { return id; }

    public String title() { return title; }

    public String content() { return desc; }

    public String toPage() { return deeplink; }

    public String type() { return channel; }

    public String getUrl() { return deeplink; }

    public String getTarget() { return clickType; }

    @Override
    public String toString() {
        return "DeeplinkInfo(id=" + id + ", title=" + title + ", deeplink=" + deeplink + ", clickType=" + clickType + ", channel=" + channel + ")";
    }
}
