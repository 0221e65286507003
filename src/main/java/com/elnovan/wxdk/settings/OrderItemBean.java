package com.elnovan.wxdk.settings;

/** One VIP order option. */
public class OrderItemBean {
    public String type;
    public String time;
    public String price;
    public String oldPrice;
    public String content;
    public int amount;
    public boolean autoOrderBatch;
    public boolean selected;

    public String getType() { return type; }
    public String getTime() { return time; }
    public String getPrice() { return price; }
    public String getOldPrice() { return oldPrice; }
    public String getContent() { return content; }
    public int getAmount() { return amount; }
    public boolean isAutoOrderBatch() { return autoOrderBatch; }
    public boolean isSelected() { return selected; }
}
