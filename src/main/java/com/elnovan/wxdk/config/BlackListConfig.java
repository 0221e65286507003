package com.elnovan.wxdk.config;

import java.util.Collections;
import java.util.List;

/** Packages that may not be added; none by default. */
public class BlackListConfig {
    public static final List<String> DEFAULT_BLACK_LIST = Collections.emptyList();
}
