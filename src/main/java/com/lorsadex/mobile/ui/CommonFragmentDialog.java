/*
 * Takes a URL, an optional title and a service flag from newInstance, which stores them in the
 * arguments bundle. onCreateView reads that bundle and builds an AgentWeb inside the layout's
 * container. onStart sizes the window and installs the back-key handling. onDestroyView tears the
 * WebView down. The fields mAgentWeb and titleTv are set in onCreateView, used by the title
 * callback and the key listener, and cleared in onDestroyView, so both callbacks tolerate null.
 */
package com.lorsadex.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsadex.mobile.ui.agentWebView.AgentWeb;
import com.lorsadex.mobile.ui.agentWebView.WebChromeClientListener;
import com.lorsadex.mobile.utils.ResUtil;

/**
 * A web page in a dialog: the user agreement, the privacy policy, online customer service.
 * Without a title the page's own title is shown.
 */
public class CommonFragmentDialog extends DialogFragment {

    /**
     * newInstance writes these keys and onCreateView and onStart read them back, so the names must
     * stay in step.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SERVICE = "service";

    /**
     * When this is null, the back-key listener falls back to the dialog's default behaviour.
     */
    private AgentWeb mAgentWeb;
    private TextView titleTv;

    public static CommonFragmentDialog newInstance(String url) {
        return newInstance(url, null, false);
    }

    public static CommonFragmentDialog newInstance(String url, String title) {
        return newInstance(url, title, false);
    }

    /**
     * @param service true for the online customer-service page: back then goes back through the
     *             page's history before it closes the dialog.
     */
    public static CommonFragmentDialog newInstance(String url, boolean service) {
        return newInstance(url, null, service);
    }

    /**
     * Values travel through setArguments rather than fields so they survive when the system
     * re-creates the fragment. The shorter overloads pass a null title and false.
     */
    private static CommonFragmentDialog newInstance(String url, String title, boolean service) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        bundle.putBoolean(KEY_SERVICE, service);
        CommonFragmentDialog dialog = new CommonFragmentDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's own title bar; the title text view in the layout shows the title
        // instead. Theme 0 keeps the default theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), "veltarex_dialog_common_web"), container, false);
        titleTv = view.findViewById(ResUtil.getId(getActivity(), "veltarex_common_web_title_tv"));
        view.findViewById(ResUtil.getId(getActivity(), "veltarex_common_web_close_tv"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Allows the dialog to close even after the activity has saved its state,
                        // where a plain dismiss can throw.
                        dismissAllowingStateLoss();
                    }
                });
        FrameLayout webContainer = view.findViewById(ResUtil.getId(getActivity(), "veltarex_common_web_container"));

        Bundle args = getArguments();
        // Missing arguments leave both url and title null, which the code below treats as empty.
        String url = args != null ? args.getString(KEY_URL) : null;
        final String title = args != null ? args.getString(KEY_TITLE) : null;
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        // A parent is always given: without one AgentWeb would replace the activity's content.
        AgentWeb.AgentBuilder builder = AgentWeb.with(this)
                .setAgentWebParent(webContainer)
                .setWebChromeClientListener(new WebChromeClientListener() {
                    @Override
                    public void onReceivedTitle(WebView view, String pageTitle) {
                        // A title given by the caller always wins. titleTv is checked because a
                        // late callback can arrive after onDestroyView has cleared it.
                        if (TextUtils.isEmpty(title) && titleTv != null && !TextUtils.isEmpty(pageTitle)) {
                            titleTv.setText(pageTitle);
                        }
                    }
                });
        // With no URL, the web view is still created but no page is loaded.
        if (TextUtils.isEmpty(url)) {
            mAgentWeb = builder.createAgentWeb();
        } else {
            mAgentWeb = builder.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // On a 1080×1920 screen this gives 972×1632 pixels; the int cast truncates any
            // fraction.
            window.setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.85f));
        }
        final boolean service = getArguments() != null && getArguments().getBoolean(KEY_SERVICE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning false lets the dialog handle back itself, which closes it.
                if (!service || keyCode != KeyEvent.KEYCODE_BACK || mAgentWeb == null) {
                    return false;
                }
                WebView webView = mAgentWeb.getWebview();
                if (webView == null || !webView.canGoBack()) {
                    return false;
                }
                // Both key-down and key-up are consumed so the dialog does not close on the down
                // event. goBack runs only on key-up, so one press moves back exactly one page.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    webView.goBack();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebview();
            if (webView != null) {
                // The WebView is taken out of the view hierarchy before destroy, in the order
                // WebView.destroy expects.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.stopLoading();
                webView.destroy();
            }
            mAgentWeb = null;
        }
        // Cleared so that a title callback arriving later skips the view instead of touching a
        // released one.
        titleTv = null;
        super.onDestroyView();
    }
}
