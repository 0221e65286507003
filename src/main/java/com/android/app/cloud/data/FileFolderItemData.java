package com.android.app.cloud.data;

/**
 * 云文件夹中的一项（type 为 "dir" 时是文件夹）
 */
public class FileFolderItemData {
    public String name;
    public String type;
    public int subFileCount;
    public String iconUrl;
    public long size;
    public Long time;
}
