package com.galtenor.kxqp.model;

public class BackupServiceDomain {
    private String domain;

    public String getDomain() { return domain; }
}
