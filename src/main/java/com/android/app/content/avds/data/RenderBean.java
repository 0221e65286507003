/*
 * Holds what a renderer needs to draw one ad: a layout type, title and description, a source
 * label, logo and icon as bitmaps or URLs, images or a video, the source object, and flags that
 * steer rendering. It is a plain mutable bean with a no-argument constructor and a getter and
 * setter for each field.
 */
package com.android.app.content.avds.data;

import android.graphics.Bitmap;

import java.util.List;

public class RenderBean {
    /**
     * Values for type; a new bean has type 0, RENDER_TYPE_UNKNOWN, until setType runs. Each other
     * value pairs a media kind, bitmap or video, with an orientation.
     */
    public static final int RENDER_TYPE_UNKNOWN = 0;
    public static final int RENDER_TYPE_SINGLE_BITMAP = 1;
    public static final int RENDER_TYPE_VERTICAL_BITMAP = 2;
    public static final int RENDER_TYPE_LAND_VIDEO = 3;
    public static final int RENDER_TYPE_VERTICAL_VIDEO = 4;
    private int type;
    private String title;
    private String description;

    /**
     * A plain int; no unit or range is applied here.
     */
    public int getAdSourceTextSize() {
        return adSourceTextSize;
    }

    public void setAdSourceTextSize(int adSourceTextSize) {
        this.adSourceTextSize = adSourceTextSize;
    }

    /**
     * The logo and icon each have a bitmap field and a URL field. Nothing here keeps the two in
     * step, so a caller may set either or both.
     */
    private Bitmap adLogoBitmap;
    private String adIconUrl;
    private String logoUrl;
    private String adSource;
    private int adSourceTextSize;

    /**
     * These follow the bean naming for booleans, so the property reads as app.
     */
    public boolean isApp() {
        return isApp;
    }

    public void setApp(boolean app) {
        isApp = app;
    }

    private Bitmap adIconBitmap;

    /**
     * imageUrl holds one image and imageUrls a list; the setter keeps the list reference it is
     * given.
     */
    private String imageUrl;
    private List<String> imageUrls;

    private String videoUrl;
    private boolean isApp;
    /**
     * Untyped, so a reader must cast it to whatever type was stored.
     */
    private Object originData;
    /**
     * Defaults: dealCloseView and renderImg start true, loadBlurBg starts false.
     */
    private boolean dealCloseView = true;
    private boolean renderImg = true;
    private boolean loadBlurBg = false;

    public RenderBean() {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    public void setAdLogoBitmap(Bitmap adLogoBitmap) {
        this.adLogoBitmap = adLogoBitmap;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public Bitmap getAdIconBitmap() {
        return adIconBitmap;
    }

    public void setAdIconBitmap(Bitmap adIconBitmap) {
        this.adIconBitmap = adIconBitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Object getOriginData() {
        return originData;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }

    public boolean isDealCloseView() {
        return dealCloseView;
    }

    public void setDealCloseView(boolean dealCloseView) {
        this.dealCloseView = dealCloseView;
    }

    public boolean isRenderImg() {
        return renderImg;
    }

    public void setRenderImg(boolean renderImg) {
        this.renderImg = renderImg;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public boolean isLoadBlurBg() {
        return loadBlurBg;
    }

    public void setLoadBlurBg(boolean loadBlurBg) {
        this.loadBlurBg = loadBlurBg;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Bitmaps and originData print through their own toString; adSourceTextSize is quoted like a
     * string.
     */
    @Override
    public String toString() {
        return "RenderBean{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", adLogoBitmap=" + adLogoBitmap +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", logonUrl='" + logoUrl + '\'' +
                ", adSource='" + adSource + '\'' +
                ", adSourceTextSize='" + adSourceTextSize + '\'' +
                ", adIconBitmap='" + adIconBitmap + '\'' +

                ", imageUrl='" + imageUrl + '\'' +
                ", imageUrls=" + imageUrls +
                ", videoUrl='" + videoUrl + '\'' +
                ", isApp=" + isApp +
                ", originData=" + originData +
                ", dealCloseView=" + dealCloseView +
                '}';
    }
}
