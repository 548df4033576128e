/*
 * Stores recharge records in a private SQLite database through one process-wide instance.
 * getInstance builds that instance once, with double-checked locking, on the application context.
 * add inserts one row stamped with the current time and logs an Exception instead of throwing it.
 * The helper creates the table on first open and drops and recreates it on a version change.
 */
package com.lorsadex.mobile.dababases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsadex.mobile.utils.LogUtil;

/**
 * Recharge records: one row per successful recharge.
 */
public class RechargeTable {
    private static final String TABLE = "recharge";
    /**
     * volatile lets a thread that skips the lock still see a fully built instance.
     */
    private static volatile RechargeTable instance;
    private final DbHelper dbHelper;

    private RechargeTable(Context context) {
        dbHelper = new DbHelper(context);
    }

    public static RechargeTable getInstance(Context context) {
        if (instance == null) {
            synchronized (RechargeTable.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity; the
                    // given context is the fallback when it is null.
                    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    instance = new RechargeTable(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * synchronized serialises inserts from several threads; amount is stored as the text it
     * arrives as, and create_time in epoch milliseconds.
     */
    public synchronized void add(String username, String amount, String orderId) {
        try {
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("amount", amount);
            values.put("order_id", orderId);
            values.put("create_time", System.currentTimeMillis());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a logged id of
            // -1 means no row was written.
            long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
            LogUtil.i("RechargeTable add " + orderId + " id=" + id);
        } catch (Exception e) {
            LogUtil.e("RechargeTable add failed: " + e.getMessage());
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "veltarex_recharge.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "username TEXT, "
                    + "amount TEXT, "
                    + "order_id TEXT, "
                    + "create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change deletes every stored record before the table is rebuilt.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
