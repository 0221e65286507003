package com.galtenor.kxqp.model;

/** Local app defend config from the server. */
public class LocalAppDefendBean {
    private String tag;
    private CntConfigBean cnt_3;

    public String getTag() { return tag; }
    public CntConfigBean getCnt_3() { return cnt_3; }
}
