package com.elnovan.wxdk;

import java.util.Comparator;

/** Orders apps by their sort letter, with "#" (names not starting with a letter) last. */
public class AppComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        String x = a.getSortLetters() == null ? "#" : a.getSortLetters();
        String y = b.getSortLetters() == null ? "#" : b.getSortLetters();
        if (x.equals(y)) {
            return 0;
        }
        if ("#".equals(x)) {
            return 1;
        }
        if ("#".equals(y)) {
            return -1;
        }
        return x.compareTo(y);
    }
}
