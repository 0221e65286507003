/*
 * Holds one cached app entry: library id, display name, version code and name, icon path and
 * flags. It also derives a one-character index for grouping by name. The constructor fills the
 * fields and then computes that index from the name's pinyin. The static toXml renders an entry as
 * a single self-closing glist element with every value quoted as an attribute.
 */
package com.elnovan.wxdk.settings;

import android.text.TextUtils;

import com.elnovan.wxdk.PinyinHelper;

public class CachedAppInfo {
    public String gameLib;
    public String gameName;
    public int verCode;
    public String verName;
    public String icon;
    public int flags;

    public CachedAppInfo(String gameLib,String gameName,int verCode,String verName,String icon,int flags) {
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.verCode = verCode;
        this.verName = verName;
        this.icon = icon;
        this.flags = flags;

        //排序部分：
        String pinyin = PinyinHelper.getInstance().getPinyin(this.gameName);
        // The index is the first pinyin letter, uppercased: "wangzhe" gives "W". A pinyin that is
        // empty or null, or that starts with a digit or symbol, leaves a non-letter or empty
        // string, so "3dgame" or no pinyin both end as "#".
        String sortString = "";
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            sortString = pinyin.substring(0, 1).toUpperCase();
        }
        if (sortString.matches("[A-Z]")) {
            this.setSortLetters(sortString.toUpperCase());
        } else {
            this.setSortLetters("#");
        }
    }
    /***
     * 将CachedAppInfo转化为一个XML条目
     */
    public static StringBuffer toXml(CachedAppInfo app) {
        StringBuffer sb = new StringBuffer();

        String newName;
        // The name gets its own escaping. Each of &, < and > is replaced only when the name does
        // not already hold that entity, so "Tom & Jerry" becomes "Tom &amp; Jerry" while a name
        // already containing "&amp;" keeps its ampersands. Double quotes are always escaped so
        // they cannot end the gname attribute.
        if(!app.gameName.contains("&amp;")){
            newName = app.gameName.replaceAll("&", "&amp;");
        }else{
            newName = app.gameName;
        }
        if(!newName.contains("&lt;")) {
            newName = newName.replaceAll("<", "&lt;");
        }
        if(!newName.contains("&gt;")){
            newName = newName.replaceAll(">","&gt;");
        }
        newName = newName.replace("\"", "&quot;");
        sb.append("<glist glib=\"" + escapeAttr(app.gameLib) + "\" ")
                .append("gver=\"" + app.verCode + "\" ")
                .append("gvname=\"" + escapeAttr(app.verName) + "\" ")
                .append("gname=\"" + newName + "\" ")
                .append("ppath=\"" + escapeAttr(app.icon) + "\" ")
                .append("flag=\"" + app.flags + "\" ")
                .append("/>");
        return sb;
    }

    /**
     * Escapes all five XML special characters for use inside a quoted attribute. Ampersand goes
     * first so the entities added by the later replacements are not escaped again. A null input
     * returns null, which the caller's string concatenation writes as "null".
     */
    private static String escapeAttr(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    @Override
    public String toString() {
        return "CachedAppInfo{" +
                "gameLib='" + gameLib + '\'' +
                ", gameName='" + gameName + '\'' +
                ", verCode=" + verCode +
                ", verName='" + verName + '\'' +
                ", icon='" + icon + '\'' +
                ", flags=" + flags +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    /**
     * Set only from the constructor's pinyin rule or by callers through the setter, and holds an
     * uppercase A–Z letter or "#".
     */
    public String sortLetters; // 显示数据拼音的首字母
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
