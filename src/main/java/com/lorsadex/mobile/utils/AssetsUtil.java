package com.lorsadex.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images from the root of the app's assets.
 */
public final class AssetsUtil {

    private AssetsUtil() {
    }

    /**
     * The decoded asset, or null when it is missing or cannot be decoded.
     */
    public static Bitmap getBitmap(Context context, String assetFileName) {
        if (context == null || assetFileName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFileName);
            // decodeStream returns null for data it cannot decode, so a missing file and a bad
            // image both give null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path; a failing close is ignored because the result is
            // already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
