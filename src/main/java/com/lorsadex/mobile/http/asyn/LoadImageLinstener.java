package com.lorsadex.mobile.http.asyn;

import android.graphics.Bitmap;

/**
 * Called on the main thread with an image that loaded.
 */
public interface LoadImageLinstener {
    /**
     * Never called with null. A failed load calls nothing, so no failure callback can be relied
     * on.
     */
    void loadSucuss(Bitmap bitmap);
}
