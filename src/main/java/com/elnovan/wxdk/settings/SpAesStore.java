package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB/PKCS5, Base64 text) for request bodies and for values kept in prefs, and the
 * encrypted "USERINFO" account prefs.
 */
public class SpAesStore {
    private static final SpAesStore INSTANCE = new SpAesStore();

    public static SpAesStore getInstance() {
        return INSTANCE;
    }

    private static String crypt(int mode, String text, String key) {
        if (text == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text) {
        return crypt(Cipher.ENCRYPT_MODE, text, CommonData.AESKey);
    }

    public static String encryptToBase64(String text) {
        return encrypt(text);
    }

    public static String decrypt(String text) {
        return decrypt(text, CommonData.AESKey);
    }

    public static String decrypt(String text, String key) {
        return crypt(Cipher.DECRYPT_MODE, text, key);
    }

    public static String decryptFromBase64(String text) {
        return decrypt(text);
    }

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    /** The decrypted value, or "" when none is stored. */
    public String getString(SharedPreferences sp, String key) {
        String v = decrypt(sp.getString(key, null));
        return v == null ? "" : v;
    }

    public String readString(SharedPreferences sp, String key) {
        return getString(sp, key);
    }

    public void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, encrypt(value == null ? "" : value)).apply();
    }

    public int getInt(SharedPreferences sp, String key) {
        return (int) getLong(sp, key);
    }

    public long getLong(SharedPreferences sp, String key) {
        try {
            return Long.parseLong(getString(sp, key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(user(context), CommonData.USER_ID));
    }

    public boolean isUserInfoUsable(Context context) {
        return isLoggedIn(context);
    }

    public boolean hasPhoneNumber(Context context) {
        return !TextUtils.isEmpty(getString(user(context), CommonData.USER_PHONENUMBER));
    }

    /** The account's numeric user id ("" when not logged in). */
    public String getRid(Context context) {
        return getString(user(context), CommonData.USER_ID);
    }

    /** The user's VIP value. */
    public String getDecodedValue(Context context) {
        return getString(user(context), CommonData.USER_VIP);
    }

    /** The account (id, name, phone, email) as encrypted JSON, or "" when not logged in. */
    public String getUserInfo(SharedPreferences sp, Context context) {
        String id = getString(sp, CommonData.USER_ID);
        if (TextUtils.isEmpty(id)) return "";
        try {
            JSONObject json = new JSONObject().put("userId", id).put("userName", getString(sp, CommonData.USER_NAME))
                    .put("phone", getString(sp, CommonData.USER_PHONENUMBER)).put("email", getString(sp, CommonData.USER_EMAIL));
            return encrypt(json.toString());
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps the signed-in account as the server answers it (userId, userName, phone, as getUserInfo sends them). */
    public void saveUserInfo(Context context, JSONObject account) {
        if (account == null) return;
        SharedPreferences sp = user(context);
        putString(sp, CommonData.USER_ID, account.optString("userId"));
        putString(sp, CommonData.USER_NAME, account.optString("userName"));
        putString(sp, CommonData.USER_PHONENUMBER, account.optString("phone"));
    }

    /** A per-install id, made once. */
    public synchronized String userUniqueID(Context context) {
        SharedPreferences sp = user(context);
        String id = getString(sp, "USER_UQID");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            putString(sp, "USER_UQID", id);
        }
        return id;
    }
}
