package com.elnovan.wxdk;

/** An entry that stands for one package (an app offered for adding). */
public interface AdInfo {
    String getPackageName();
}
