/*
 * Full-screen popup whose WebView shows the payment page and whose logic lives in a PayPresenter.
 * init enables JavaScript and DOM storage, binds the JS bridge, sends URLs to the presenter's
 * jumpPay, and posts the first pay request; the presenter closes the popup through finishActivity,
 * and each dismissal calls the presenter's queryOrderid.
 */
package com.lorsadex.mobile.ui.weight.pop.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.mobile.SDKConfig;
import com.lorsadex.mobile.ui.activity.pay.VeltarexJSInterface;
import com.lorsadex.mobile.ui.weight.pop.BasePopupWindow;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

public class VeltarexPayPop extends BasePopupWindow implements PayContract.View {


    private VeltarexPayParams payParams;
    private PayContract.Presenter presenter;
    private WebView webView;


    /**
     * Set at the end of the constructor to the newest popup and cleared by finishActivity.
     */
    public static VeltarexPayPop veltarexPayPop;


    /**
     * The presenter calls this from its worker thread, so dismiss is posted to the UI thread; the
     * static reference is cleared right away, before that dismiss runs.
     */
    @Override
    public void finishActivity() {
        LogUtil.i("finishActivity");
        if(mPopupWindow!=null) {
            mPopupWindow.setIntercept(false);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        veltarexPayPop = null;
    }

    public VeltarexPayPop(Activity context, VeltarexPayParams payParams) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.payParams = payParams;
        // Must precede init: the PayPresenter constructor calls setPresenter, and init passes
        // presenter to the JS bridge and uses it in the link and dismiss callbacks.
        new PayPresenter(this);
        init();
        veltarexPayPop = this;
    }

    private void init() {
        getPopupWindowView().setClickable(true);
        webView = (WebView) getPopupWindowView().findViewById( ResUtil.getId(getContext(),"webview"));
        //2.获取WebSettings
        WebSettings settings = webView.getSettings();
        //3.设置支持Js
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);

        // 绑定 JS 接口到 webView
        new VeltarexJSInterface( (Activity)getContext(),webView,presenter);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("shouldOverrideUrlLoading = " + url);
                // Links jumpPay hands to an external app are not loaded here; any other URL gets
                // the default WebViewClient handling.
                return presenter.jumpPay(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                LogUtil.i("popupwindow关闭了");
                // queryOrderid queries only for type 3, so dismissals at types 1 and 2, including
                // those finishActivity posts, query nothing here.
                presenter.queryOrderid();

            }
        });
        // Runs after the client and dismiss listener are installed, so the loaded page's links are
        // already intercepted.
        presenter.pay(payParams);
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return null;
    }

    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "veltarex_fragment_pay_webview"), null);
    }

    @Override
    public View initAnimaView() {
        return null;
    }


    @Override
    public void postUrl(String url, byte[] data) {
        LogUtil.i("webView:1111");
        webView.postUrl(url, data);
    }

    @Override
    public void showToast(String  message) {
         ToastUtil.showToast(getContext(), message);
    }

    @Override
    public void setPresenter(PayContract.Presenter presenter) {
        this.presenter = presenter;
        SDKConfig.setPresenter(presenter);
    }

}
