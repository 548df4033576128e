/*
 * Keeps one shared writable SQLite handle for the google_order table, whose rows record order
 * times so that an order can be checked, added or removed. initDBHelper must run before
 * deleteOrderInfo or insertData, because db stays null until then and those two methods use it
 * without a check; isExist alone returns false while it is unset. close releases both the handle
 * and the singleton, so the next getInstance yields a fresh object that needs initDBHelper again.
 * getGooglePayOrderId does not touch the database and only reads one field from a purchase JSON
 * string.
 */
package com.lorsadex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsadex.mobile.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabasesHelper {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * reference to a half-built instance.
     */
    private static volatile DatabasesHelper instance;
    private SQLiteDatabase db;

    private DatabasesHelper() {
    }

    /**
     * The lock is taken only while instance is null, and the null check is repeated inside it so
     * that two racing first callers still create a single object.
     */
    public static DatabasesHelper getInstance() {
        if (null == instance) {
            synchronized (DatabasesHelper.class) {
                if (null == instance) {
                    instance = new DatabasesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * After this, any reference to the old object still holds the closed db, and getInstance
     * returns a new object whose db is null until initDBHelper runs. Exceptions from closing are
     * dropped.
     */
    public void close() {
        try {
            if (db != null) {
                db.close();
            }
            if (instance != null) {
                instance = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the number of deleted rows, or -1 when no row has this order_time.
     */
    public int deleteOrderInfo(String orderTime) {
        // The query runs first so that a missing order_time returns -1 instead of the 0 that
        // delete would report. When several rows share the time, all of them are deleted and the
        // count can exceed 1.
        Cursor cursor = db.query("google_order", new String[]{"order_time"}, "order_time = ?",
                new String[]{orderTime}, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return db.delete("google_order", "order_time = ?", new String[]{orderTime});
        } else {
            cursor.close();
        }
        return -1;
    }

    public String getGooglePayOrderId(String purchase) {
        String developerPayload = "";
        try {
            //解析
            JSONObject jsonObject = new JSONObject(purchase);
            // optString yields "" when the key is absent, and malformed JSON leaves the initial
            // "", so in both cases the caller gets an empty string, not null.
            developerPayload = jsonObject.optString("developerPayload");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return developerPayload;
    }

    /**
     * A GBGASQLiteHelper is built on every call, but the database is opened only while db is null,
     * so later calls keep the first handle. The static instance is returned for chaining.
     */
    public DatabasesHelper initDBHelper(Context context) {
        SQLiteOpenHelper dbHelper = new GBGASQLiteHelper(context);
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        return instance;
    }

    /**
     * @param orderTime 订单时间
     * @return 插入数据之后的ID值
     */
    public long insertData(String orderTime) {
        long _id = 0;
        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            values.put("order_time", orderTime);
            // insert returns the new row id, or -1 when SQLite rejects the row; an exception
            // instead makes the method return 0.
            _id = db.insert("google_order", null, values);
            LogUtil.i("==========insert:" + _id);
            db.setTransactionSuccessful();// 设置事务标记为成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
            _id = 0;
        } finally {
            db.endTransaction();// 结束事务
        }
        return _id;
    }

    public boolean isExist(String orderTime) {
        boolean isExist = false;
        if (db != null) {
            Cursor cursor = db.query("google_order", null, "order_time = ? ",
                    new String[]{orderTime}, null, null, null);
            if (cursor != null) {
                // A new cursor sits before its first row, so isAfterLast is false exactly when the
                // cursor holds at least one row. Any matching order_time therefore gives true.
                isExist = !cursor.isAfterLast();
                cursor.close();
            }
        }
        return isExist;
    }

}
