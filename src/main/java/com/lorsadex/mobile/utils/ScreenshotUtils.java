/*
 * Draws a laid-out view into an ARGB bitmap and writes it as a PNG into the shared images
 * collection. shootView owns the bitmap and recycles it only after saveToGallery returns, so the
 * PNG must be fully written by then. saveToGallery first creates the MediaStore entry, then
 * streams the PNG into it. On Android 10 and later it clears the pending flag only after the
 * stream is closed.
 */
package com.lorsadex.mobile.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * Saves pictures of views to the phone's gallery through MediaStore.
 */
public final class ScreenshotUtils {

    private ScreenshotUtils() {
    }

    /**
     * Draws view into a new bitmap and saves it to the gallery. Returns whether the picture was
     * saved; never throws.
     */
    public static boolean shootView(View view) {
        // A view that has not been laid out has zero size, which createBitmap rejects, so this
        // returns false before allocating.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White under transparent areas, so the saved picture stays readable.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            return saveToGallery(view.getContext(), bitmap);
        } catch (Throwable t) {
            LogUtil.e("shootView: " + t.getMessage());
            return false;
        } finally {
            // Recycling runs on success and failure alike, after saveToGallery has finished with
            // the pixels.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Inserts bitmap as a PNG into MediaStore's images (Pictures). Returns false on any failure,
     * removing a half-written entry.
     */
    static boolean saveToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        // One timestamp feeds the file name and both dates. DATE_ADDED is in seconds, hence the
        // division by 1000, while DATE_TAKEN stays in milliseconds; for example, now = 5000 gives
        // DATE_ADDED 5.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "veltarex_" + now + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        // On Q and later the entry goes under Pictures and is marked pending, which hides it from
        // other apps until the write finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            out = resolver.openOutputStream(uri);
            // A null stream or a failed compress is turned into an exception, so the catch below
            // deletes the half-made entry.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IllegalStateException("cannot write " + uri);
            }
            out.close();
            // Nulling the stream after the close keeps the finally block from closing it a second
            // time.
            out = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
            LogUtil.i("screenshot saved: " + uri);
            return true;
        } catch (Throwable t) {
            LogUtil.e("saveToGallery: " + t.getMessage());
            // Removes the row inserted above, whether it is still pending or already partly
            // written.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Throwable ignored) {
                }
            }
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
