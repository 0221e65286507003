package com.elnovan.wxdk.settings;

import com.android.spush.NotificationConstants;

import org.json.JSONObject;

import java.util.ArrayList;

/** A push "skip target" message with its entries. */
public class SkipTarget {
    public NotificationConstants messageInfo;
    public ArrayList<Entry> entries;

    public void setMessageInfo(NotificationConstants messageInfo) { this.messageInfo = messageInfo; }
    public void setEntries(ArrayList<Entry> entries) { this.entries = entries; }

    public static class Entry {
        public JSONObject json;
        public String period;
        public String network;
        public String targetActivity;
        public int id;
        public Message message;

        public void setJson(JSONObject json) { this.json = json; }
        public void setPeriod(String period) { this.period = period; }
        public void setNetwork(String network) { this.network = network; }
        public void setTargetActivity(String targetActivity) { this.targetActivity = targetActivity; }
        public void setId(int id) { this.id = id; }
        public void setMessage(Message message) { this.message = message; }

        public static class Message {
            public String title;
            public String content;

            public void setTitle(String title) { this.title = title; }
            public void setContent(String content) { this.content = content; }
        }
    }
}
