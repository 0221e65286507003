package com.elnovan.wxdk.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the cached banner list: a JSON array of {"pages": [{"type", "url", "name",
 * "icon", "tag"}]}; each page config is looked up by its type.
 */
public class ProviderBase {
    private final JSONArray pages;

    private ProviderBase(JSONArray pages) {
        this.pages = pages;
    }

    /** The entries of the list file at path, or null when it is missing or unreadable. */
    public static List<ProviderBase> parseList(String path) {
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            List<ProviderBase> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(new ProviderBase(item == null ? new JSONArray() : item.optJSONArray("pages")));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public PageConfig getPageConfig(int type) {
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page != null && page.optInt("type", -1) == type) {
                return new PageConfig(page);
            }
        }
        return null;
    }

    public static class PageConfig {
        private final JSONObject json;

        PageConfig(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            return json.optString("url");
        }

        public String getName() {
            return json.optString("name");
        }

        public String getTag() {
            return json.optString("tag");
        }

        /** The icon: a file path, or the name of a drawable of this app; null when neither. */
        public Bitmap getIcon(Context context) {
            String icon = json.optString("icon");
            if (icon.contains(File.separator)) {
                return BitmapFactory.decodeFile(icon);
            }
            int id = icon.isEmpty() ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
        }
    }
}
