/*
 * Downloads one APK from the URL given to execute on a background thread, writing to a temp file
 * that becomes veltarex_update.apk only when complete, while onProgressUpdate drives a
 * non-cancelable dialog on the SDK's current activity. onPostExecute stops the service, then
 * either offers a retry or fills the bar and launches the installer. The dialog's views are fields
 * shared by the UI-thread methods and cleared together in dismissDialog, so view updates first
 * check they exist. showDownloadApkPop can be called again to rebuild the dialog on another
 * activity with the current state.
 */
package com.lorsadex.mobile.ui.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.service.DownloadApkService;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK with a progress dialog on the game activity, then opens the package
 * installer. Run by DownloadApkService, which stops once the task is over.
 */
public class DownloadApkTask extends AsyncTask<String, Integer, File> {

    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * Fixed name, so each successful download replaces the previous file.
     */
    private static final String APK_NAME = "veltarex_update.apk";

    /**
     * The activity the dialog was built on; showDownloadApkPop rebuilds the dialog when the SDK's
     * current activity differs.
     */
    private Dialog dialog;
    private Activity dialogActivity;
    private TextView titleTv;
    private ProgressBar progressBar;
    private TextView percentTv;
    private Button actionBtn;

    private String downloadUrl;
    /**
     * Null until a download succeeds; the action button installs when it is set and retries when
     * it is null.
     */
    private File apkFile;
    /**
     * -1 while the size is unknown.
     */
    private int progress;
    private boolean finished;

    @Override
    protected void onPreExecute() {
        showDownloadApkPop();
    }

    @Override
    protected File doInBackground(String... params) {
        // Only the first parameter is used; a missing or empty URL ends the task with a null file,
        // which onPostExecute reports as a failure.
        downloadUrl = params != null && params.length > 0 ? params[0] : null;
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, APK_NAME);
        // Bytes go to a .tmp file first so a broken download never replaces a good APK under the
        // final name.
        File temp = new File(dir, APK_NAME + ".tmp");

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // 15 seconds to connect and 30 seconds between reads; a timeout throws and lands in
            // the catch as a failed download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // Only 200 is accepted; a 206 partial response or any other code is a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e("download apk http " + code);
                return null;
            }
            long total = -1;
            // Parsed as a long so sizes over 2 GB do not overflow; a missing or unparsable header
            // leaves total at -1.
            String length = connection.getHeaderField("Content-Length");
            if (!TextUtils.isEmpty(length)) {
                try {
                    total = Long.parseLong(length.trim());
                } catch (NumberFormatException ignored) {
                }
            }
            if (total <= 0) {
                // Unknown size: -1 switches the bar to indeterminate, and the loop below publishes
                // nothing more.
                publishProgress(-1);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancelling stops the loop between reads; the finally block still closes the
                // streams and removes the temp file.
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // done * 100 is computed in long; for example 3,000,000 of 12,000,000 bytes
                    // gives 25, and Math.min holds a body longer than its header at 100.
                    int percent = (int) Math.min(100, done * 100 / total);
                    // Published only when the whole percent changes, so at most 101 updates reach
                    // the UI thread however many chunks arrive.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            out.flush();
            // Closed and nulled before the checks and rename so the file is complete on disk and
            // the finally block does not close it twice.
            out.close();
            out = null;
            // Zero bytes is always a failure; a short body counts as one only when the size was
            // known, for example 900,000 of 1,000,000.
            if (done == 0 || (total > 0 && done < total)) {
                LogUtil.e("download apk incomplete " + done + "/" + total);
                return null;
            }
            // The old APK is removed first so the rename does not rely on overwriting; if it
            // cannot be deleted the download counts as failed.
            if (target.exists() && !target.delete()) {
                return null;
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            return target;
        } catch (Exception e) {
            LogUtil.e("download apk failed " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the temp file no longer exists, so this only clears
            // leftovers of a failed or cancelled download.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length == 0) {
            return;
        }
        // Stored even while no dialog exists, so a dialog built later by showDownloadApkPop starts
        // from the current value.
        progress = values[0];
        updateProgressViews();
    }

    @Override
    protected void onPostExecute(File file) {
        finished = true;
        apkFile = file;
        Context context = getAppContext();
        if (context != null) {
            // The service is stopped on both outcomes while the dialog stays up; only retry starts
            // it again.
            DownloadApkService.stopService(context);
        }
        if (file == null) {
            Context toastContext = dialogActivity != null ? dialogActivity : context;
            if (toastContext != null) {
                ToastUtil.showToast(toastContext, toastContext.getString(
                        ResUtil.getStringId(toastContext, "veltarex_str_update_download_failed")));
            }
            showAction("veltarex_str_update_download_failed", "veltarex_str_update_retry");
            return;
        }
        progress = 100;
        updateProgressViews();
        showAction("veltarex_str_update_download_complete", "veltarex_str_update_install");
        // The installer opens at once; the button stays so the user can open it again after
        // backing out or after allowing this source.
        installApk();
    }

    /**
     * Shows the download dialog on the current game activity, or brings it back.
     */
    public void showDownloadApkPop() {
        Activity activity = VeltarexSDK.getInstance().getContext();
        // With no live activity nothing is shown now, but the task keeps running and a later call
        // can still show the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Same activity: the existing dialog is reused, so repeated calls never stack dialogs.
        if (dialog != null && dialogActivity == activity) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return;
        }
        // Another activity: the old dialog is dismissed and a new one built, whose views replace
        // the fields.
        dismissDialog();
        dialogActivity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(activity));
        // The game waits for the update, so the dialog cannot be dismissed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        updateProgressViews();
        if (finished) {
            if (apkFile == null) {
                showAction("veltarex_str_update_download_failed", "veltarex_str_update_retry");
            } else {
                showAction("veltarex_str_update_download_complete", "veltarex_str_update_install");
            }
        }
    }

    private View createContentView(Activity activity) {
        int padding = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        titleTv = new TextView(activity);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setText(ResUtil.getStringId(activity, "veltarex_str_update_downloading"));
        root.addView(titleTv);

        String content = DownloadApkHelper.getUpdateContent();
        if (!TextUtils.isEmpty(content)) {
            TextView contentTv = new TextView(activity);
            contentTv.setTextColor(Color.parseColor("#666666"));
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contentTv.setText(content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(activity, 10);
            root.addView(contentTv, params);
        }

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = dp(activity, 16);
        root.addView(progressBar, barParams);

        percentTv = new TextView(activity);
        percentTv.setTextColor(Color.parseColor("#999999"));
        percentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        root.addView(percentTv);

        actionBtn = new Button(activity);
        // Hidden until the task ends; the click reads apkFile at tap time, so the same button
        // installs or retries.
        actionBtn.setVisibility(View.GONE);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apkFile != null) {
                    installApk();
                } else {
                    retry();
                }
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = dp(activity, 16);
        root.addView(actionBtn, btnParams);
        return root;
    }

    private void updateProgressViews() {
        if (progressBar == null) {
            return;
        }
        if (progress < 0) {
            progressBar.setIndeterminate(true);
            percentTv.setText("");
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            percentTv.setText(progress + "%");
        }
    }

    private void showAction(String titleName, String buttonName) {
        // With no dialog the end state is kept only in finished and apkFile, and
        // showDownloadApkPop applies it later.
        if (dialog == null || dialogActivity == null) {
            return;
        }
        titleTv.setText(ResUtil.getStringId(dialogActivity, titleName));
        actionBtn.setText(ResUtil.getStringId(dialogActivity, buttonName));
        actionBtn.setVisibility(View.VISIBLE);
    }

    /**
     * A failed download starts over through the service, with a new task and dialog.
     */
    private void retry() {
        // The old dialog goes first, since the new service run builds its own; true is passed as
        // the forced flag whatever the first run used.
        dismissDialog();
        Activity activity = VeltarexSDK.getInstance().getContext();
        Context context = activity != null ? activity : getAppContext();
        if (context != null && !TextUtils.isEmpty(downloadUrl)) {
            DownloadApkService.start(context, downloadUrl, true);
        }
    }

    private void installApk() {
        // A file deleted since the download ended makes the button do nothing.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Activity activity = VeltarexSDK.getInstance().getContext();
        Context context = activity != null ? activity : getAppContext();
        if (context == null) {
            return;
        }
        try {
            // From Android O the user must allow this app to install packages; until then the
            // settings page for this app opens instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                // The user allows this source first, then taps install again.
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settings);
                ToastUtil.showToast(context, context.getString(
                        ResUtil.getStringId(context, "veltarex_str_update_allow_install")));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // From Android N a file URI cannot be handed to another app, so the APK goes through a
            // FileProvider under this authority with a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".veltarex.fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("install apk failed " + e.getMessage());
            ToastUtil.showToast(context, context.getString(
                    ResUtil.getStringId(context, "veltarex_str_update_download_failed")));
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            try {
                // dismiss can throw once the activity's window is gone, so errors are ignored; the
                // fields are cleared either way so later view updates stop touching old views.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        dialog = null;
        dialogActivity = null;
        titleTv = null;
        progressBar = null;
        percentTv = null;
        actionBtn = null;
    }

    private static Context getAppContext() {
        if (VeltarexSDK.getInstance().getApplication() != null) {
            return VeltarexSDK.getInstance().getApplication();
        }
        return VeltarexSDK.getInstance().getContext();
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
