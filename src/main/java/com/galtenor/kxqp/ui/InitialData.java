package com.galtenor.kxqp.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnovan.wxdk.settings.AppInfo;
import com.galtenor.kxqp.util.DynamicJarLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Local data of the app: the apps added per space (uid), in their grid order, and the plugin
 * jars kept in the "jars" dir. A downloaded update of a jar waits as "<name>.jar.new".
 */
public class InitialData extends SQLiteOpenHelper {
    private static InitialData instance;
    private final Context context;

    private InitialData(Context context) {
        super(context, "initial_data.db", null, 1);
        this.context = context;
    }

    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            instance = new InitialData(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app (pkg TEXT, name TEXT, icon_path TEXT, path TEXT, game_type TEXT,"
                + " type TEXT, game_id TEXT, uid INTEGER, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The apps of space uid in grid order; type -1 means any type. */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        return query(type, uid, null);
    }

    public AppInfo findAppInfo(int type, int uid, String pkg) {
        ArrayList<AppInfo> list = query(type, uid, pkg);
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<AppInfo> query(int type, int uid, String pkg) {
        String selection = "uid = ?";
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(uid));
        if (type != -1) {
            selection += " AND type = ?";
            args.add(String.valueOf(type));
        }
        if (pkg != null) {
            selection += " AND pkg = ?";
            args.add(pkg);
        }
        ArrayList<AppInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("app", null, selection, args.toArray(new String[0]),
                null, null, "position")) {
            while (c.moveToNext()) {
                list.add(new AppInfo(context, c.getString(0), c.getString(1), null, c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getInt(7)));
            }
        }
        return list;
    }

    /** Moves the app at position from to position to in space uid; those between shift by one. */
    public void updatePosition(int from, int to, int uid) {
        SQLiteDatabase db = getWritableDatabase();
        String u = String.valueOf(uid);
        db.beginTransaction();
        try {
            ContentValues moved = new ContentValues();
            moved.put("position", -1);
            db.update("app", moved, "uid = ? AND position = ?", new String[]{u, String.valueOf(from)});
            if (from < to) {
                db.execSQL("UPDATE app SET position = position - 1 WHERE uid = ? AND position > ? AND position <= ?",
                        new Object[]{uid, from, to});
            } else {
                db.execSQL("UPDATE app SET position = position + 1 WHERE uid = ? AND position >= ? AND position < ?",
                        new Object[]{uid, to, from});
            }
            moved.put("position", to);
            db.update("app", moved, "uid = ? AND position = -1", new String[]{u});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static File jarFile(Context context, String jarName) {
        return new File(context.getDir("jars", Context.MODE_PRIVATE), jarName + ".jar");
    }

    /** Adds the plugin jar to the class loader, so className can be loaded. */
    public void loadDynamicJar(String jarName, String className) {
        loadDynamicJar(jarName, className, null);
    }

    /** As above, then runs onLoaded when given. */
    public void loadDynamicJar(String jarName, String className, Runnable onLoaded) {
        File file = jarFile(context, jarName);
        DynamicJarLoader.loadDynamicJar(context, file.getName(), file.getPath());
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /** Whether a downloaded update of the jar waits to replace it. */
    public static boolean needReloadJar(Context context, String jarName) {
        return new File(jarFile(context, jarName).getPath() + ".new").exists();
    }

    /** Puts the waiting update in place of the jar and loads it. */
    public void reloadDynamicJar(Context context, String jarName, String className, Runnable onLoaded) {
        File file = jarFile(context, jarName);
        if (new File(file.getPath() + ".new").renameTo(file)) {
            loadDynamicJar(jarName, className, onLoaded);
        }
    }
}
