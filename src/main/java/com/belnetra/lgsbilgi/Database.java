package com.belnetra.lgsbilgi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the signed-in user's id. Sign-in itself is not part of this code; it stores the id in
 * the User table.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "lgsbilgi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE User (UserId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and the stored id with it, so the user has to sign
        // in again.
        db.execSQL("DROP TABLE IF EXISTS User");
        onCreate(db);
    }

    /**
     * Returns "" when no id is stored. It closes the helper after reading, so each call opens the
     * database again.
     */
    public String getUserId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT UserId FROM User", null);
        String userId = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        close();
        return userId;
    }
}
