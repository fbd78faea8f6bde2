package com.obdeza.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdeza.driver.model.User;

/**
 * Menyimpan satu driver yang sedang login.
 */
public class DBUser extends SQLiteOpenHelper {
    private static final String TABLE = "user";

    public DBUser(Context context) {
        super(context, "driver.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER PRIMARY KEY, username TEXT, email TEXT, "
                + "full_name TEXT, phone TEXT, driver_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isNull() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    public User findUser() {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT user_id, username, email, full_name, phone, driver_type FROM " + TABLE + " LIMIT 1", null);
        try {
            User user = new User();
            if (c.moveToFirst()) {
                user.setUserId(c.getInt(0));
                user.setUsername(c.getString(1));
                user.setEmail(c.getString(2));
                user.setFullName(c.getString(3));
                user.setPhone(c.getString(4));
                user.setDriverType(c.getInt(5));
            }
            return user;
        } finally {
            c.close();
        }
    }

    public void save(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("username", user.getUsername());
        values.put("email", user.getEmail());
        values.put("full_name", user.getFullName());
        values.put("phone", user.getPhone());
        values.put("driver_type", user.getDriverType());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
