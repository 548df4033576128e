/*
 * Presents step three of the password reset. It validates input locally, posts reset requests to
 * the base URL and routes both replies through one callback. The reply class tells them apart: a
 * ForgetPasswordBean answers the code request (action "1") and a CommonBean answers the submit
 * (action "2"). The constructor binds itself to the view, so creating it is enough to wire the
 * pair.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.text.TextUtils;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.ForgetPasswordBean;

public class ForgetStep3Presenter implements ForgetStep3Contract.Presenter,IHttpCallBack {

    private ForgetStep3Contract.View view;

    public ForgetStep3Presenter(ForgetStep3Contract.View view){
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void start() {
    }

    /**
     * Blank server messages are dropped here so they never produce an empty toast.
     */
    private void showToast(String msg){
        if(!TextUtils.isEmpty(msg)){
            view.showToast(msg);
        }
    }

    /**
     * 获取验证码
     */
    @Override
    public void getCodeApi(String name,String phone) {
        // Sends action "1" with empty password and code fields. The reply is parsed as
        // ForgetPasswordBean, which routes it to the code branch of onSuccess.
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().forgetPassword(name,"","1","",""), this, ForgetPasswordBean.class);
    }

    @Override
    public  <T> void onFailed(String tag, T t) {
        // The failure payload is cast to String and shown unchanged before the loading dialog is
        // closed.
        view.showToast((String) t);
        view.dismissLoading();
    }

    @Override
    public  <T> void onSuccess(String tag, T t) {
        view.dismissLoading();
        if(t instanceof ForgetPasswordBean){
            ForgetPasswordBean bean=(ForgetPasswordBean)t;
            if(bean!=null){
                // Status 0 restarts the countdown. Any other status shows sms_status and the
                // message joined by two spaces, e.g. 3 and "busy" give "3  busy".
                if(bean.getStatus()==0){
                    view.showCodeCountdown();
                    showToast(bean.getMsg());
                }else {
                    showToast(bean.getSms_status()+"  "+bean.getMsg());
                }
            }
        }else  if(t instanceof CommonBean){
            CommonBean bean=(CommonBean)t;
            if(bean!=null){
                // Only status 0 opens the success panel, but a non-empty message is toasted
                // whatever the status.
                if(bean.getStatus()==0){
                    view.showSucc();
                }
                if(!TextUtils.isEmpty(bean.getMsg())){
                    view.showToast(bean.getMsg());
                }
            }
        }
    }

    @Override
    public void submit(String name, String code, String pwd, String pwd2) {
        // The checks run in order: code, both passwords, then equality. The first failure shows
        // its message and returns before loading starts. For example, code "1234" with "abc" and
        // "abd" shows the mismatch message and sends nothing.
        if(TextUtils.isEmpty(code)){
            view.showCodeEmpty();
            return;
        }
        if(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(pwd2)){
            view.showNewPwdNull();
            return;
        }
        if(!pwd.equals(pwd2)){
            view.showPwdInconsistent();
            return;
        }
        view.showLoading();
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().forgetPassword(name,"","2",pwd,code), this, CommonBean.class);
    }
}
