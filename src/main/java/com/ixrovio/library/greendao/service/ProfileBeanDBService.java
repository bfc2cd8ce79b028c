/*
 * Stores each profile as its Gson JSON in one SQLite row keyed by user id, in the database
 * profiles.db. Every call goes through db(), which creates the helper lazily. Reads return the
 * parsed profile; writes replace the whole row.
 */
package com.ixrovio.library.greendao.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;

/**
 * The profiles kept on the device (SQLite): one row a user, with the block state.
 */
public class ProfileBeanDBService {

    private static SQLiteOpenHelper helper;
    private static BaseApp helperApp;

    /**
     * Rebuilds the helper when BaseApp.getInstance() returns a different object, so it always uses
     * the current application. It is synchronized so two threads cannot build it at once.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null || helperApp != BaseApp.getInstance()) {
            helperApp = BaseApp.getInstance();
            helper = new SQLiteOpenHelper(helperApp, "profiles.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static ProfileBean getProfilesById(long id) {
        try (Cursor cursor = db().rawQuery("SELECT json FROM profile WHERE id = ?", new String[]{String.valueOf(id)})) {
            // Returns null when no row has that id.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), ProfileBean.class) : null;
        }
    }

    public static void insertOrUpdate(ProfileBean profileBean) {
        ContentValues values = new ContentValues();
        values.put("id", profileBean.getId());
        values.put("json", new Gson().toJson(profileBean));
        // CONFLICT_REPLACE swaps in the new row when the id already exists, so the same call both
        // inserts and updates.
        db().insertWithOnConflict("profile", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets the block state of a kept user ("1" blocked by me, "0" not); unknown users stay absent. */
    public static void updateBlockStatus(long userId, String blocked) {
        ProfileBean profileBean = getProfilesById(userId);
        if (profileBean == null) return;
        profileBean.setBlockedByMe(blocked);
        insertOrUpdate(profileBean);
    }
}
