/*
 * Presenter for step two. start loads the "gm_qq" preference, empty by default, into the view, and
 * getCodeApi shows loading and posts a forgetPassword message with type "1" and an empty code. The
 * reply is handled as in step one: status 0 advances the view and any message is toasted.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.text.TextUtils;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.ForgetPasswordBean;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class ForgetStep2Presenter implements ForgetStep2Contract.Presenter, IHttpCallBack {

    private ForgetStep2Contract.View view;
    private String qqStr;

    public ForgetStep2Presenter(ForgetStep2Contract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public <T> void onSuccess(String tag, T obj) {
        view.dismissLoading();
        // Parsed as ForgetPasswordBean, matching the class passed to post, but only its BaseBean
        // status and message are read.
        BaseBean baseBean = (ForgetPasswordBean) obj;
        if (baseBean != null) {
            if (baseBean.getStatus() == 0) {
                view.jumpNext();
            }
            if (!TextUtils.isEmpty(baseBean.getMsg())) {
                view.showToast(baseBean.getMsg());
            }
        }
    }

    @Override
    public <T> void onFailed(String tag, T obj) {
        // The failure payload is shown as message text before the loading dialog closes.
        view.showToast((String) obj);
        view.dismissLoading();
    }

    @Override
    public void start() {
        qqStr = SpHelperUtil.getInstance(view.getContext()).get("gm_qq", "");
        view.showData(qqStr);
    }

    @Override
    public void getCodeApi(String name, String phone) {
        view.showLoading();
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().forgetPassword(name, "", "1", "", ""), this, ForgetPasswordBean.class);
    }
}
