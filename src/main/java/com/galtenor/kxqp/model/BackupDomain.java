package com.galtenor.kxqp.model;

/** A backup domain; a persistent one is kept for later requests. */
public class BackupDomain {
    private String domain;
    private boolean persistence;

    public String getDomain() { return domain; }
    public boolean isPersistence() { return persistence; }
}
