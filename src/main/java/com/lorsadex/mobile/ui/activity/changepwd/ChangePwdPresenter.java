/*
 * Validates the change-password form, sends the request and receives its result as the HTTP
 * callback. start must run before comfrim, because it loads the openid flag that decides whether
 * an empty old password is allowed. On a status of 0 the new password is saved as the last
 * password and in the history for the last username, and only then is the view told to finish and
 * re-login.
 */
package com.lorsadex.mobile.ui.activity.changepwd;

import android.text.TextUtils;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class ChangePwdPresenter implements ChangePwdContract.Presenter, IHttpCallBack {
    private ChangePwdContract.View view;
    private boolean hasOpenId;
    /**
     * Holds the new password between comfrim and onSuccess, so it can be persisted once the server
     * accepts it.
     */
    private String password;

    public ChangePwdPresenter(ChangePwdContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void closeFragment() {
        view.closeFragment();
    }




    @Override
    public void comfrim(String oldPwd, String newPwd, String newPwdAgain) {
        // The order of checks decides which single message appears: the old password first (only
        // without openid), then either new field empty, then a mismatch.
        if (!hasOpenId && TextUtils.isEmpty(oldPwd)) {
            view.showOldPwdNull();
            return;
        }
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwdAgain)) {
            view.showNewPwdNull();
            return;
        }
        if (!newPwd.equals(newPwdAgain)) {
            view.showPwdInconsistent();
            return;
        }
        password = newPwd;
        view.showLoading();
        // In the openid case the old password is sent even when empty; the reply arrives in
        // onSuccess or onFailed, and both dismiss the loading dialog.
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().changePwd(oldPwd, newPwd),
                this, CommonBean.class);
    }



    @Override
    public <T> void onFailed(String tag, T t) {
        view.dimissLoading();
        // The failure payload is cast to String and shown as it is.
        view.showToast((String) t);
    }

    @Override
    public <T> void onSuccess(String tag, T t) {
        view.dimissLoading();
        CommonBean commonBean = (CommonBean) t;
        if (commonBean != null) {
            int status = commonBean.getStatus();
            if (status == 0) {
                SpHelperUtil.getInstance(view.getContext()).addHistory(SpHelperUtil.getInstance(view.getContext())
                        .get("last_username", ""), password);
                SpHelperUtil.getInstance(view.getContext()).put("last_password", password);
                view.showChangeSucc();
            }
            // The server message is toasted for every status, including after a successful change.
            view.showToast(commonBean.getMsg());
        }
    }

    @Override
    public void start() {
        SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(view.getContext());
        hasOpenId = spHelperUtil.get("openid", false);
        view.hideOldPwd(hasOpenId);
    }
}
