/*
 * Reads stored skip-target messages through StatisticsReporter and turns them into SkipTarget
 * beans, reporting through a ResultCallback. loadMessageBean queries the rows of the skip-target
 * type, passes each row through parseMessageBean, and delivers the bean built from the final row
 * with onResult. Any exception is sent to onError, and the cursor is closed on both paths.
 * parseMessageBean reads the message's data as a JSON array and maps its first element into a
 * single Entry with a title and content.
 */
package com.elnovan.wxdk.settings;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationConstants;
import com.android.spush.StatisticsReporter;
import com.elnovan.wxdk.core.callback.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkipTargetUtil {
    /**
     * Runs synchronously on the calling thread; callback may be null.
     */
    public static void loadMessageBean(Context context, ResultCallback callback) {
        Log.d("SkipTargetUtil", "getMessageBean start");
        Cursor cursor = null;
        // Stays null when the query returns no rows, so onResult then receives null.
        SkipTarget bean = null;
        try {
            StatisticsReporter statisticsReporter = StatisticsReporter.getInstance(context);
            cursor = statisticsReporter.query(NotificationConstants.TYPE_SKIP_TARGET);
            // moveToFirst returns false on an empty cursor, which skips the loop.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the bean of the last row is kept
                do {
                    NotificationConstants advertMessageInfo = statisticsReporter.readMessage(cursor);
                    bean = parseMessageBean(callback, advertMessageInfo);
                } while (cursor.moveToNext());
            }
            // Reached even after parseMessageBean has reported onError, so a callback can receive
            // onError followed by onResult.
            if (callback != null) {
                callback.onResult(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SkipTargetUtil", "getMessageBean exception = " + e.getMessage());
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        } finally {
            // Closing in finally releases the cursor whether the query succeeds or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("SkipTargetUtil", "getMessageBean end");
    }

    /**
     * Returns null for null info or empty data. If parsing fails, it returns a bean that carries
     * the message info but has no entries set.
     */
    public static SkipTarget parseMessageBean(ResultCallback callback, NotificationConstants messageInfo) {
        if (messageInfo == null) {
            return null;
        }
        Log.d("SkipTargetUtil", "data = " + messageInfo.getData()
                + ", index_ = " + messageInfo.getIndex()
                + ", show = " + messageInfo.getShow()
                + ", read = " + messageInfo.getRead()
                + ", type = " + messageInfo.getType());
        SkipTarget advertMessageBean = null;
        if (!TextUtils.isEmpty(messageInfo.getData().toString())) {
            advertMessageBean = new SkipTarget();
            advertMessageBean.setMessageInfo(messageInfo);

            ArrayList<SkipTarget.Entry> beanList = new ArrayList<SkipTarget.Entry>();
            SkipTarget.Entry bean;
            try {
                // Only the first element of the JSON array is parsed
                JSONArray jsonArray = new JSONArray(messageInfo.getData().toString());
                bean = new SkipTarget.Entry();
                // An empty array makes getJSONObject(0) throw a JSONException, which the catch
                // below handles.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                bean.setJson(jsonObject);
                bean.setPeriod(jsonObject.optString("period"));
                bean.setNetwork(jsonObject.optString("network"));
                bean.setTargetActivity(jsonObject.optString("targetActivity"));
                // A missing or non-numeric "id" makes parseInt throw a NumberFormatException,
                // which is caught below.
                bean.setId(Integer.parseInt(jsonObject.optString("id")));
                SkipTarget.Entry.Message message = new SkipTarget.Entry.Message();
                // optJSONObject returns null when "msg" is absent, so the chained optString call
                // throws and lands in the catch below.
                message.setTitle(jsonObject.optJSONObject("msg").optString("title"));
                message.setContent(jsonObject.optJSONObject("msg").optString("content"));
                bean.setMessage(message);
                beanList.add(bean);
                // Entries are set only after every field has parsed; any earlier failure leaves
                // the bean without entries.
                advertMessageBean.setEntries(beanList);
            } catch (Exception e) {
                Log.d("SkipTargetUtil", "exception = " + e.getMessage());
                e.printStackTrace();
                // The error is reported here, but the method still returns the partly filled bean
                // to its caller.
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
        return advertMessageBean;
    }
}
