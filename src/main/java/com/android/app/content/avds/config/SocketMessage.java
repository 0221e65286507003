package com.android.app.content.avds.config;

import android.text.TextUtils;

import com.elnovan.wxdk.settings.SpAesStore;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * One message from the ad server: a JSON header naming the operation ("op") and a body that is
 * gzipped, AES-encrypted JSON, as the requests are.
 */
public class SocketMessage {

    public String op;
    private JSONObject body;

    public JSONObject getBody() {
        return body;
    }

    public static SocketMessage parse(byte[] header, byte[] bodyData) throws Exception {
        SocketMessage message = new SocketMessage();
        message.op = new JSONObject(new String(header, StandardCharsets.UTF_8)).optString("op");
        if (bodyData != null && bodyData.length > 0) {
            String text = gunzip(bodyData);
            if (!text.trim().startsWith("{")) {
                text = SpAesStore.decrypt(text);
            }
            if (!TextUtils.isEmpty(text)) {
                message.body = new JSONObject(text);
            }
        }
        return message;
    }

    private static String gunzip(byte[] data) throws Exception {
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
