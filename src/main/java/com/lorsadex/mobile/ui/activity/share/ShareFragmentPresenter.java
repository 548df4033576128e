/*
 * Copies the stored download address to the system clipboard and confirms with a toast; start does
 * nothing.
 */
package com.lorsadex.mobile.ui.activity.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * Share page logic: copies the game's download address (Sp "download_url") to the clipboard.
 */
public class ShareFragmentPresenter implements ShareFragmentContract.Presenter {

    private ShareFragmentContract.View view;

    /**
     * Registers itself on the view at once, so the view holds its presenter as soon as this
     * constructor returns.
     */
    public ShareFragmentPresenter(ShareFragmentContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void copyAddress() {
        // The view's Context is tried first, then the SDK's Application; with neither the copy is
        // skipped without any message.
        Context context = view.getContext();
        if (context == null) {
            context = VeltarexSDK.getInstance().getApplication();
        }
        if (context == null) {
            return;
        }
        String downloadUrl = SpHelperUtil.getInstance(context).get("download_url", "");
        // An empty or missing address copies nothing and shows no toast, only a log line.
        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtil.i("no download_url to copy");
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        // The clip carries no label; the toast comes only after the clip has been set.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, downloadUrl));
        view.showToast(context.getString(ResUtil.getStringId(context, "veltarex_str_successful_copy")));
    }
}
