package com.galtenor.kxqp.model;

/** Server style of the "remove ads" button and banner on a splash/insert position. */
public class ToNoAdBtnBean {
    private int splashPos;
    private int btnStyle;
    private int btnAct;
    private String btnStr;
    private String btnColor;
    private String btnColorEnd;
    private String strColor;
    private String bannerStr;
    private String bannerStrSub;
    private String bannerStrColor;
    private String bannerColor;
    private String bannerColorEnd;

    public int getSplashPos() { return splashPos; }
    public int getBtnStyle() { return btnStyle; }
    public int getBtnAct() { return btnAct; }
    public String getBtnStr() { return btnStr; }
    public String getBtnColor() { return btnColor; }
    public String getBtnColorEnd() { return btnColorEnd; }
    public String getStrColor() { return strColor; }
    public String getBannerStr() { return bannerStr; }
    public String getBannerStrSub() { return bannerStrSub; }
    public String getBannerStrColor() { return bannerStrColor; }
    public String getBannerColor() { return bannerColor; }
    public String getBannerColorEnd() { return bannerColorEnd; }
}
