package com.obdeza.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdeza.driver.model.SettingApp;

/**
 * Settings kept on the device, by name (IS_ONLINE: "true" while the driver is online).
 */
public class DBSetting extends SQLiteOpenHelper {
    private static final String TABLE = "setting";

    public DBSetting(Context context) {
        super(context, "driver_setting.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The setting of that name; its value is "" when it was never written. */
    public SettingApp findSetting(String name) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM " + TABLE + " WHERE name = ?", new String[]{name});
        try {
            SettingApp s = new SettingApp();
            s.setValue(c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "");
            return s;
        } finally {
            c.close();
        }
    }

    /** Keeps value under name (MainActivity writes IS_ONLINE as the driver goes on and off line). */
    public void saveSetting(String name, String value) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("value", value);
        getWritableDatabase().replace(TABLE, null, v);
    }
}
