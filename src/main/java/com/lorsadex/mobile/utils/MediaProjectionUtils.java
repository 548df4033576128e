/*
 * Takes one screenshot of the display. screenCapture asks for capture consent, and the forwarded
 * activity result reaches onCaptureResult, which builds a projection mirroring the display into an
 * ImageReader on its own handler thread. grabFrame then polls that reader, saves the first frame
 * it gets and tears everything down. A non-null mProjection marks a capture in flight, so a second
 * request or a duplicate result is ignored. Failures while opening consent, building the
 * projection or waiting for a frame fall back to drawing the activity's window on the main thread.
 */
package com.lorsadex.mobile.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorsadex.game.sdk.VeltarexActivityCallback;
import com.lorsadex.game.sdk.VeltarexSDK;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Screenshot of the game screen through MediaProjection (API 21+). The consent result reaches
 * this class through a VeltarexActivityCallback it registers with VeltarexSDK (the game activity
 * forwards its results there). One frame is saved to the gallery like ScreenshotUtils does.
 * When a projection cannot be made (for example the system requires a media-projection
 * foreground service), the activity's own window is drawn and saved instead.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionUtils {

    /**
     * Picks the consent result out of all activity results forwarded to the callback.
     */
    private static final int REQUEST_CODE = 0x5C0;
    /** Lets the consent dialog leave the screen before the frame is taken. */
    private static final long FIRST_FRAME_DELAY = 500;
    private static final long RETRY_DELAY = 200;
    /**
     * With the delays above the frame is tried at most ten times: at 500ms, then every 200ms, the
     * last at 500 + 9 × 200 = 2300ms, before falling back to the window.
     */
    private static final int MAX_ATTEMPTS = 10;

    /**
     * One instance per process, so the callback is registered once and a running capture blocks
     * new ones whichever activity asks.
     */
    private static MediaProjectionUtils sInstance;

    private WeakReference<Activity> mActivityRef;
    private boolean mCallbackRegistered;

    /**
     * These five are set up in onCaptureResult, used by grabFrame on the capture thread and
     * cleared together by release.
     */
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private HandlerThread mThread;
    private int mAttempts;

    private MediaProjectionUtils() {
    }

    public static synchronized MediaProjectionUtils getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new MediaProjectionUtils();
        }
        if (activity != null) {
            sInstance.mActivityRef = new WeakReference<>(activity);
        }
        return sInstance;
    }

    private Activity activity() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    /**
     * Asks the user for screen-capture consent; the picture is taken when the result comes back.
     */
    public void screenCapture() {
        Activity activity = activity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        synchronized (this) {
            if (mProjection != null) {
                // A capture is still running.
                return;
            }
            if (!mCallbackRegistered) {
                // Registered on the first request only; later requests reuse it.
                VeltarexSDK.getInstance().setActivityCallback(mResultCallback);
                mCallbackRegistered = true;
            }
        }
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        } catch (Exception e) {
            LogUtil.e("screenCapture: " + e.getMessage());
            // If the consent screen cannot be started, for example when the service is missing and
            // manager is null, the window is drawn instead.
            captureWindow(activity);
        }
    }

    private void onCaptureResult(int resultCode, Intent data) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        // A refusal or empty data just ends here, with no window fallback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            LogUtil.i("screen capture not allowed");
            return;
        }
        synchronized (this) {
            // A second result for a capture already running is dropped.
            if (mProjection != null) {
                return;
            }
            try {
                MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mProjection = manager.getMediaProjection(resultCode, data);
                if (mProjection == null) {
                    throw new IllegalStateException("no projection");
                }
                DisplayMetrics dm = new DisplayMetrics();
                // Real metrics include the system bars, so the reader matches the full display.
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                final int width = dm.widthPixels;
                final int height = dm.heightPixels;

                // Frame reads and the projection's stop callback run on this thread, off the main
                // thread.
                mThread = new HandlerThread("veltarex_screen_capture");
                mThread.start();
                final Handler handler = new Handler(mThread.getLooper());
                // Four bytes per pixel, copied byte for byte into an ARGB_8888 bitmap in
                // grabFrame; up to two images may be held at once.
                mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                // Newer systems require a callback before the virtual display is created.
                mProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        release();
                    }
                }, handler);
                mVirtualDisplay = mProjection.createVirtualDisplay("veltarex_screen_capture", width, height,
                        dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(), null, handler);
                mAttempts = 0;
                // The Runnable passes itself as the retry, so each retry reruns the same read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        grabFrame(handler, this, width, height);
                    }
                }, FIRST_FRAME_DELAY);
            } catch (Exception e) {
                LogUtil.e("media projection failed: " + e.getMessage());
                // Releases whatever was built before the failure, then takes the window fallback.
                release();
                captureWindow(activity);
            }
        }
    }

    /** Runs on the capture thread. */
    private void grabFrame(Handler handler, Runnable retry, int width, int height) {
        Bitmap bitmap = null;
        Image image = null;
        try {
            // Read once, because release may null the field from another path.
            ImageReader reader = mImageReader;
            if (reader == null) {
                return;
            }
            image = reader.acquireLatestImage();
            if (image == null) {
                // No frame yet: retry until MAX_ATTEMPTS, then give up on the projection and draw
                // the window.
                if (++mAttempts < MAX_ATTEMPTS) {
                    handler.postDelayed(retry, RETRY_DELAY);
                    return;
                }
                release();
                Activity activity = activity();
                if (activity != null) {
                    captureWindow(activity);
                }
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // Rows may be wider than the image. Example: width 1080, pixel stride 4 and row stride
            // 4352 give 32 bytes of padding, so the bitmap is 1088 pixels wide, takes the buffer
            // as is, then is cropped to 1080.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            bitmap = padded.getWidth() == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
            if (bitmap != padded) {
                padded.recycle();
            }
            // Closed and nulled here so the finally block does not close it a second time.
            image.close();
            image = null;
            // The projection is stopped as soon as the pixels are copied, before the slower save.
            release();
            Activity activity = activity();
            // The application context is used when the activity is gone.
            Context context = activity != null ? activity : VeltarexSDK.getInstance().getApplication();
            if (ScreenshotUtils.saveToGallery(context, bitmap)) {
                showSuccess(context);
            }
        } catch (Exception e) {
            LogUtil.e("grabFrame: " + e.getMessage());
            release();
        } finally {
            if (image != null) {
                image.close();
            }
            // The bitmap is recycled on every path, including after a save, so saveToGallery must
            // be done with it on return.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Each field is nulled after it is freed, so a repeat call, such as the one from onStop after
     * projection.stop, does nothing for what is already gone.
     */
    private synchronized void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        MediaProjection projection = mProjection;
        mProjection = null;
        if (projection != null) {
            try {
                projection.stop();
            } catch (Exception ignored) {
            }
        }
        if (mThread != null) {
            // quitSafely drops retries still waiting on their delay, which ends the poll loop.
            mThread.quitSafely();
            mThread = null;
        }
    }

    /** Fallback: draws the activity's window (no system consent needed). */
    private void captureWindow(final Activity activity) {
        // Posted to the main thread because this may run on the capture thread, and views are
        // drawn on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.getWindow() == null) {
                    return;
                }
                View decorView = activity.getWindow().getDecorView();
                if (ScreenshotUtils.shootView(decorView)) {
                    showSuccess(activity);
                }
            }
        });
    }

    private static void showSuccess(Context context) {
        try {
            // A missing string resource or a failed toast is only logged.
            ToastUtil.showToast(context, context.getString(ResUtil.getStringId(context, "veltarex_str_screenshot_success")));
        } catch (Exception e) {
            LogUtil.e("showSuccess: " + e.getMessage());
        }
    }

    /** Receives the consent result from VeltarexSDK.onActivityResult; everything else is ignored. */
    private final VeltarexActivityCallback mResultCallback = new VeltarexActivityCallback() {
        @Override
        public void attachBaseContext(Context context) {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onNewIntent(Intent intent) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes belong to the game and pass through untouched.
            if (requestCode == REQUEST_CODE) {
                onCaptureResult(resultCode, data);
            }
        }

        @Override
        public void onRestart() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    };
}
