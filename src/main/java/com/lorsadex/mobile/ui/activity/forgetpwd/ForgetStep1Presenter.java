/*
 * Validates step one input, sends the reset request and loads captcha images for
 * ForgetStep1Fragment. submit checks the account, then the code, shows loading and posts a
 * forgetPassword message with type "0". The HTTP result arrives in onSuccess or onFailed, and both
 * clear loading. A status of 0 moves the view forward, and any server message is shown whatever
 * the status.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.asyn.LoadImageAsyncTask;
import com.lorsadex.mobile.model.ForgetPasswordBean;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class ForgetStep1Presenter implements ForgetStep1Contract.Presenter, IHttpCallBack {

    private ForgetStep1Contract.View view;

    public ForgetStep1Presenter(ForgetStep1Contract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void submit(String username, String code) {
        // For example, an empty account with a filled code stops here with the empty-name message,
        // and nothing is sent.
        if (TextUtils.isEmpty(username)) {
            view.showNameEmpty();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showCodeEmpty();
            return;
        }
        view.showLoading();
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().forgetPassword(username, code, "0", "", ""), this, ForgetPasswordBean.class);
    }

    @Override
    public <T> void onSuccess(String tag, T obj) {
        view.dismissLoading();
        // The cast matches the ForgetPasswordBean class passed to post; a null reply is ignored
        // once loading is cleared.
        ForgetPasswordBean baseBean = (ForgetPasswordBean) obj;
        if (baseBean != null) {
            if (baseBean.getStatus() == 0) {
                if (!TextUtils.isEmpty(baseBean.getPhone())) {
                    // With a phone in the reply, it is stored as "forget_phone".
                    SpHelperUtil.getInstance(view.getContext()).put("forget_phone", baseBean.getPhone());
                }
                view.jumpNext(baseBean.getPhone());
            }
            if (!TextUtils.isEmpty(baseBean.getMsg())) {
                view.showToast(baseBean.getMsg());
            }
        }
    }

    @Override
    public <T> void onFailed(String tag, T obj) {
        // The failure payload is treated as the message text.
        view.showToast((String) obj);
        view.dismissLoading();
    }

    @Override
    public void getImageCode() {
        loadImage();
    }

    private void loadImage() {
        // Each call starts a new download of BASE_URL plus "index/captcha" on the shared thread
        // pool.
        new LoadImageAsyncTask(view.getLinstener()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLConstant.BASE_URL + "index/captcha");
    }

    @Override
    public void start() {
        getImageCode();
    }
}
