package com.android.spush;

/**
 * 通知类型常量，同时也是消息库中的一条消息（见 {@link StatisticsReporter#readMessage}）
 */
public class NotificationConstants {
    public static final String VERSION_UPDATE = "version_update";
    public static final String TYPE_SKIP_TARGET = "skip_target";

    String type;
    int index;
    String data;
    int show;
    int read;

    public String getType() { return type; }

    public int getIndex() { return index; }

    public String getData() { return data; }

    public int getShow() { return show; }

    public int getRead() { return read; }
}
