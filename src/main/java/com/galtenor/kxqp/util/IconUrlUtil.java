package com.galtenor.kxqp.util;

/** Where the icon server keeps an app's icon. */
public class IconUrlUtil {

    public static String getIconUrl(String pkg) {
        return CommonData.folderHostUrlSsl + "icon/" + pkg + ".png";
    }
}
