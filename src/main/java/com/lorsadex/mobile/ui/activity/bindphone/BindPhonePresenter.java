/*
 * Drives both phone-binding screens: it validates input, posts bind requests to
 * URLConstant.BASE_URL through HttpUtils and turns the replies into calls on the attached view.
 * Requesting a code uses type "1" and expects a BaseBean reply, while submitting the code uses
 * type "2" and expects a CommonBean, so onSuccess tells the two apart by the reply's class. The
 * number from submit is held in a field until its reply arrives. A successful bind then records
 * the is_bind_phone flag and a masked copy of the number through SpHelperUtil, which start later
 * reads back for the view.
 */
package com.lorsadex.mobile.ui.activity.bindphone;

import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class BindPhonePresenter implements BindPhoneContract.Presenter, IHttpCallBack {
    private BindPhoneContract.View view;
    /**
     * Number from the latest submit, kept so onSuccess can store it; getCode does not change it.
     */
    private String phone;

    public BindPhonePresenter(BindPhoneContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Masks the characters at indexes 3 to 8 of input longer than ten characters, so 12345678901
     * becomes 123******01. Null, empty, shorter or already starred input is returned unchanged.
     */
    private String maskPhone(String phoneStr){
        String masked = phoneStr;
        if (!TextUtils.isEmpty(phoneStr)) {
            if (phoneStr.length() > 10) {
                if (phoneStr.contains("*")) {
                    return phoneStr;
                }
                StringBuilder sb = new StringBuilder(masked);
                sb.replace(3, 9, "******");
                masked = sb.toString();
            }
        }
        return masked;
    }

    @Override
    public void getCode(String phone) {
        // Defaults to false when no flag has been stored yet.
        boolean isBindPhone = SpHelperUtil.getInstance(view.getContext()).get("is_bind_phone", false);
        // An empty number is accepted only once a number is bound, which is how the change screen
        // requests a code without typing one.
        if (TextUtils.isEmpty(phone)) {
            if (!isBindPhone) {
                view.showPhoneEmpty();
                return;
            }
        }
        view.showLoading();
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().bindPhone(phone, "1", null), this, BaseBean.class);
    }

    @Override
    public <T> void onFailed(String url, T message) {
        view.dismissLoading();
        // The failure message is cast to String for the toast.
        view.showToast((String) message);
    }

    @Override
    public <T> void onSuccess(String url, T object) {
        view.dismissLoading();
        // CommonBean is tested before BaseBean, so a submit reply takes this branch whether or not
        // CommonBean is a BaseBean subtype.
        if (object instanceof CommonBean) {
            CommonBean commonBean = (CommonBean) object;
            if (commonBean != null) {
                // Status 0 means success; the server's message is still toasted afterwards
                // whatever the status.
                if (commonBean.getStatus() == 0) {
                    SpHelperUtil.getInstance(view.getContext()).put("is_bind_phone", true);
                    SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("bind_phone", maskPhone(phone));
                    view.showBindSucc();
                }
                if (!TextUtils.isEmpty(commonBean.getMsg())) {
                    view.showToast(commonBean.getMsg());
                }
            }
        } else if (object instanceof BaseBean) {
            BaseBean baseBean = (BaseBean) object;
            if (baseBean != null) {
                if (baseBean.getStatus() == 0) {
                    // A successful code request starts the resend countdown on the view.
                    view.showCodeCountdown();
                }
                if (!TextUtils.isEmpty(baseBean.getMsg())) {
                    view.showToast(baseBean.getMsg());
                }
            }
        }

    }

    @Override
    public void start() {
        String notice = SpHelperUtil.getInstance(view.getContext()).get("notice", "");
        view.showNotice(notice);
        String bindPhone = SpHelperUtil.getInstance(view.getContext()).get("bind_phone", "");
        // Only a stored, non-empty number is pushed, while the notice is passed on even when
        // empty.
        if(!TextUtils.isEmpty(bindPhone))
            view.showBindPhone(bindPhone);
    }

    @Override
    public void submit(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            view.showPhoneEmpty();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showCodeEmpty();
            return;
        }
        view.showLoading();
        // Saved only after validation, so a rejected submit leaves the previous number in place.
        this.phone = phone;
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().bindPhone(phone, "2", code), this, CommonBean.class);
    }
}
