package com.lorsadex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind DatabasesHelper. Table google_order keeps the pay order ids (column
 * order_time) that are still waiting to be reported.
 */
public class GBGASQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "veltarex_order.db";
    /**
     * Raising this runs onUpgrade, which drops every queued order id.
     */
    private static final int DB_VERSION = 1;

    public GBGASQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS google_order ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "order_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the queued order ids before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS google_order");
        onCreate(db);
    }
}
