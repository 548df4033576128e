package com.lorsadex.mobile.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorsadex.mobile.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. The listener is kept per request code, because the result comes
 * back through VeltarexSDK with the stored activity, not necessarily the one that asked.
 */
public final class XPermissionUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean neverAskAgain);
    }

    private static final class Request {
        final String[] permissions;
        final OnPermissionListener listener;

        Request(String[] permissions, OnPermissionListener listener) {
            this.permissions = permissions;
            this.listener = listener;
        }
    }

    /**
     * Keyed by request code only. A second request with the same code replaces the first listener,
     * which is then never called.
     */
    private static final Map<Integer, Request> REQUESTS = new HashMap<>();

    private XPermissionUtils() {
    }

    /**
     * Asks for the permissions not granted yet. When none is missing (or below API 23) the
     * listener is told granted at once, without a system prompt.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        if (activity == null) {
            LogUtil.e("requestPermissions: no activity for code " + requestCode);
            return;
        }
        String[] missing = missingPermissions(activity, permissions);
        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.length == 0) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        synchronized (REQUESTS) {
            // Stored before the system call so that a quick result finds its listener. Only the
            // missing permissions are kept, and an interrupted request reports those.
            REQUESTS.put(requestCode, new Request(missing, listener));
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
    }

    /**
     * Hands a result to the listener stored under requestCode, once. Unknown codes are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        Request request;
        synchronized (REQUESTS) {
            // Removed before use, so a repeated result for the same code reaches the listener
            // once.
            request = REQUESTS.remove(requestCode);
        }
        if (request == null || request.listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // Empty arrays come back when the request is interrupted.
        if (grantResults == null || grantResults.length == 0 || permissions == null || permissions.length == 0) {
            // Interrupted request: everything asked for counts as denied.
            for (String p : request.permissions) {
                denied.add(p);
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                // When grantResults is shorter than permissions, the permissions without a result
                // count as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            request.listener.onPermissionGranted();
            return;
        }
        boolean neverAskAgain = false;
        if (activity != null) {
            for (String p : denied) {
                try {
                    // After a denial, a false rationale means the system will not prompt again.
                    // One such permission sets the flag for the whole result.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                        neverAskAgain = true;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        request.listener.onPermissionDenied(denied.toArray(new String[0]), neverAskAgain);
    }

    /**
     * The permissions still to ask for. Storage permissions the running system no longer grants
     * to apps are left out: from API 29 pictures are saved through MediaStore without
     * WRITE_EXTERNAL_STORAGE, and from API 33 READ_EXTERNAL_STORAGE is refused without a prompt.
     */
    private static String[] missingPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) {
                // Null entries are dropped rather than passed to the system.
                if (p == null) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_EXTERNAL_STORAGE.equals(p)) {
                    continue;
                }
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        return missing.toArray(new String[0]);
    }
}
