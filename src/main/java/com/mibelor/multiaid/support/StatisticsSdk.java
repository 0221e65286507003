package com.mibelor.multiaid.support;

/** Base of a statistics implementation loaded from a jar. */
public class StatisticsSdk {
    public String version;
}
