package com.android.spush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送消息库：按类型与序号保存消息，记录展示/已读等状态
 */
public class StatisticsReporter extends SQLiteOpenHelper {
    private static volatile StatisticsReporter instance;

    private StatisticsReporter(Context context) {
        super(context, "spush_message.db", null, 1);
    }

    public static StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (type TEXT, idx INTEGER, data TEXT, show INTEGER DEFAULT 0, "
                + "read INTEGER DEFAULT 0, PRIMARY KEY (type, idx))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Sets the state column (such as "show" or "read") of the message, creating its row if needed.
     */
    public void report(String type, int index, String state, int value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("idx", index);
        db.insertWithOnConflict("message", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        ContentValues update = new ContentValues();
        update.put(state, value);
        db.update("message", update, "type = ? AND idx = ?", new String[]{type, String.valueOf(index)});
    }

    public Cursor query(String type) {
        return getReadableDatabase().query("message", null, "type = ?", new String[]{type}, null, null, "idx");
    }

    public NotificationConstants readMessage(Cursor cursor) {
        NotificationConstants message = new NotificationConstants();
        message.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        message.index = cursor.getInt(cursor.getColumnIndexOrThrow("idx"));
        message.data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        message.show = cursor.getInt(cursor.getColumnIndexOrThrow("show"));
        message.read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
        return message;
    }
}
