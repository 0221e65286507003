/*
 * Holds one item ready for display in a stream: texts, image URLs, counts, and flags for ad,
 * video, big picture, temporary data and last item. It also carries the identifier and URL-list
 * fields (group_id, ad_id, log_extra, show_url, click_url) that share names with DataBean's. It
 * only stores values: setters assign what they are given and getters return the stored references,
 * so callers fill it field by field in any order. It implements Serializable, and every declared
 * field type supports Java serialization, but a list handed to a setter must also be serializable
 * or writing the object throws NotSerializableException.
 */
package com.galtenor.kxqp.stream.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping members changes that value, and bytes written before such a change then
 * fail to deserialize with InvalidClassException.
 */
public class StreamInfoBean implements Serializable {
    private long group_id;
    private List<String> show_url = new ArrayList<>();
    private List<String> click_url = new ArrayList<>();
    private long ad_id;
    private String log_extra;

    /**
     * Read and written through getShowTime/setShowTime, which drop the m prefix; it is kept
     * separate from postTime.
     */
    private long mShowTime;

    private String publishTime;//发布时间
    private String source;//发布来源
    /**
     * Starts empty; setImages replaces the reference, so it holds null if null is passed.
     */
    private List<String> images = new ArrayList<>();
    /**
     * A numeric counterpart kept apart from the String publishTime; nothing here keeps the two
     * consistent.
     */
    private long postTime;
    private long pv;//浏览量
    private boolean isBigPic;
    private String title;
    private String label;
    private int commentNum;//评论数
    /**
     * desc and imgUrl are declared together, and both start as null.
     */
    private String desc, imgUrl;

    private boolean isAd; //是否是广告
    private String detailUrl;
    private String adLogoUrl;
    private String platLogoUrl;
    private boolean isTemp;//是否是临时数据

    /**
     * playTime and playCounts are int and so are capped at Integer.MAX_VALUE, unlike pv, which is
     * long.
     */
    private int playTime;
    private int playCounts;

    private boolean mIsVideo;//是否是视频

    private boolean lastItem;

    /**
     * isVideo and setVideo wrap mIsVideo, so the bean property is video rather than mIsVideo.
     */
    public boolean isVideo() {
        return mIsVideo;
    }

    public void setVideo(boolean video) {
        mIsVideo = video;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public long getPv() {
        return pv;
    }

    public void setPv(long pv) {
        this.pv = pv;
    }

    public boolean isBigPic() {
        return isBigPic;
    }

    public void setBigPic(boolean bigPic) {
        isBigPic = bigPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The accessors are isAd and setAd, so the bean property is ad, not isAd; isBigPic and isTemp
     * follow the same pattern.
     */
    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }


    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    public String getPlatLogoUrl() {
        return platLogoUrl;
    }

    public void setPlatLogoUrl(String platLogoUrl) {
        this.platLogoUrl = platLogoUrl;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        isTemp = temp;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getPlayCounts() {
        return playCounts;
    }

    public void setPlayCounts(int playCounts) {
        this.playCounts = playCounts;
    }

    public boolean isLastItem() {
        return lastItem;
    }

    public void setLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    public long getShowTime() {
        return mShowTime;
    }

    public void setShowTime(long showTime) {
        this.mShowTime = showTime;
    }

    public List<String> getShow_url() {
        return show_url;
    }

    public void setShow_url(List<String> show_url) {
        this.show_url = show_url;
    }

    public List<String> getClick_url() {
        return click_url;
    }

    public void setClick_url(List<String> click_url) {
        this.click_url = click_url;
    }

    public long getAd_id() {
        return ad_id;
    }

    public void setAd_id(long ad_id) {
        this.ad_id = ad_id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public String getLog_extra() {
        return log_extra;
    }

    public void setLog_extra(String log_extra) {
        this.log_extra = log_extra;
    }

    @Override
    public String toString() {
        // mIsVideo is the only field left out, so the video flag never appears in this text; the
        // lists print through List.toString.
        return "StreamInfoBean{" +
                "group_id=" + group_id +
                ", show_url=" + show_url +
                ", click_url=" + click_url +
                ", ad_id=" + ad_id +
                ", log_extra='" + log_extra + '\'' +
                ", mShowTime=" + mShowTime +
                ", publishTime='" + publishTime + '\'' +
                ", source='" + source + '\'' +
                ", images=" + images +
                ", postTime=" + postTime +
                ", pv=" + pv +
                ", isBigPic=" + isBigPic +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", commentNum=" + commentNum +
                ", desc='" + desc + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isAd=" + isAd +
                ", detailUrl='" + detailUrl + '\'' +
                ", adLogoUrl='" + adLogoUrl + '\'' +
                ", platLogoUrl='" + platLogoUrl + '\'' +
                ", isTemp=" + isTemp +
                ", playTime=" + playTime +
                ", playCounts=" + playCounts +
                ", lastItem=" + lastItem +
                '}';
    }
}
