package com.mibelor.uuid.bean;

/** The uuid the server gives this device. */
public class UUIDBean {
    public String uuid;

    public UUIDBean(String uuid) {
        this.uuid = uuid;
    }
}
