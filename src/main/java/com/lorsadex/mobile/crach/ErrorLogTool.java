package com.lorsadex.mobile.crach;

import android.content.Context;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Error log: stack-trace text, the crash log CrashHandler saves, and its upload (sdk_error) on the
 * next start. The log is a file in the app's private files dir, written synchronously because
 * the process is about to die when it is written.
 */
public class ErrorLogTool {
    private static final String LOG_FILE = "veltarex_crash.log";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ErrorLogTool() {
    }

    /**
     * The full stack trace of t, causes included; "" for null.
     */
    public static String getStackTraceInfo(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        try {
            // printStackTrace also writes the "Caused by" and suppressed sections.
            t.printStackTrace(printWriter);
            printWriter.flush();
            return writer.toString();
        } finally {
            printWriter.close();
        }
    }

    /**
     * Appends one crash record to the saved log. Called by CrashHandler.
     */
    static synchronized void saveError(Context context, String info) {
        // A null context (application not set yet) or empty text writes nothing.
        if (context == null || TextUtils.isEmpty(info)) {
            return;
        }
        OutputStream out = null;
        try {
            // Append mode: crashes before an upload build up in one file and are uploaded
            // together.
            out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE), true);
            // UTF-8 here matches the decoding in read.
            out.write(info.getBytes(UTF_8));
            out.flush();
        } catch (IOException e) {
            LogUtil.e("save crash log failed: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Uploads the saved crash log through ReqMsgUtil.putSDKError (with the last username) and
     * deletes it once the server accepted it (status 0); otherwise it stays for the next start.
     * Needs VeltarexSDK.getApplication and HttpUtils.init, as in VeltarexSDK.onAppCreate.
     */
    public static void putError() {
        final Context context = VeltarexSDK.getInstance().getApplication();
        if (context == null) {
            return;
        }
        final File file = new File(context.getFilesDir(), LOG_FILE);
        final String saved = read(file);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        // "" when no username was ever saved; it is sent as is.
        String userName = SpHelperUtil.getInstance(context).get("last_username", "");
        String request = ReqMsgUtil.getInstance().putSDKError(saved, userName);
        // An empty request sends nothing and keeps the log.
        if (TextUtils.isEmpty(request)) {
            return;
        }
        HttpUtils.getInstance().post(URLConstant.BASE_URL, request, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String url, T t) {
                if (t instanceof CommonBean && ((CommonBean) t).getStatus() == 0) {
                    // Deletes the whole file, not just the text that was read and sent.
                    file.delete();
                }
            }

            @Override
            public <T> void onFailed(String url, T t) {
                LogUtil.i("sdk error upload failed, kept for next start");
            }
        }, CommonBean.class);
    }

    /**
     * Shares the class lock with saveError, so a read never sees a record half written.
     */
    private static synchronized String read(File file) {
        // A missing file or a directory means there is nothing to upload.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } catch (IOException e) {
            LogUtil.e("read crash log failed: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
