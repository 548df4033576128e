package com.lorsadex.mobile.ui.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorsadex.mobile.ui.weight.pop.pay.PayContract;
import com.lorsadex.mobile.utils.LogUtil;

/**
 * JavaScript bridge of the pay page. It registers itself on the WebView as
 * {@link #JS_NAME}; the page calls {@code veltarex.close()} when the user closes it.
 */
public class VeltarexJSInterface {

    /**
     * The name the pay page reaches this bridge by (window.veltarex).
     */
    private static final String JS_NAME = "veltarex";

    private final Activity activity;
    private final PayContract.Presenter presenter;
    private boolean closed;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public VeltarexJSInterface(Activity activity, WebView webView, PayContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        if (webView != null) {
            // A page sees the bridge only after its next load, so this must be built before the
            // pay URL loads.
            webView.addJavascriptInterface(this, JS_NAME);
        }
    }

    /**
     * The page was closed: the presenter queries the order, reports the cancel and closes the
     * popup. Only the first call counts.
     */
    @JavascriptInterface
    public void close() {
        LogUtil.i("pay page close");
        // The page may call close more than once, and calls arrive on the JavaBridge thread; the
        // lock lets only the first one through.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Runs on the JavaBridge thread; the callback to the game goes out on the UI thread.
        Runnable back = new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.onBackPressed();
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(back);
        } else {
            // Without an activity the callback runs on the JavaBridge thread itself.
            back.run();
        }
    }
}
