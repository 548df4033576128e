/*
 * Takes the URL passed to execute, fetches it on the background thread through
 * CallHttpRequest.open and readBytes, decodes the bytes with BitmapFactory, and returns the Bitmap
 * to onPostExecute on the main thread, which hands it to the listener.
 */
package com.lorsadex.mobile.http.asyn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.utils.LogUtil;

import java.net.HttpURLConnection;

/**
 * Loads one image by GET (no cache, shared cookies) and hands it to the listener on the main
 * thread. Nothing is delivered when the load fails.
 */
public class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private final LoadImageLinstener linstener;

    public LoadImageAsyncTask(LoadImageLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is read; a missing or empty URL yields null, so no callback
        // fires.
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = CallHttpRequest.open(params[0], "GET");
            // Any status other than 200 ends the load, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("load image " + params[0] + " -> " + conn.getResponseCode());
                return null;
            }
            byte[] data = CallHttpRequest.readBytes(conn);
            // decodeByteArray gives null for bytes it cannot decode, which also means no delivery.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtil.e("load image " + params[0] + " failed: " + e);
            return null;
        } finally {
            // Runs on every exit path, early returns included, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null listener is allowed and simply receives nothing.
        if (bitmap != null && linstener != null) {
            linstener.loadSucuss(bitmap);
        }
    }
}
