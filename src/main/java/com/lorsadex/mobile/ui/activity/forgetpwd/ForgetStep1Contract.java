/*
 * First step of the password reset: the view passes the account name and captcha code to submit,
 * the captcha image reaches the view through its LoadImageLinstener, and jumpNext carries a phone
 * number on to the next step.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.content.Context;

import com.lorsadex.mobile.http.asyn.LoadImageLinstener;
import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

public interface ForgetStep1Contract {

    interface Presenter extends BasePresenter {

        void submit(String username, String code);

        void getImageCode();
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showLoading();

        void dismissLoading();

        void jumpNext(String phone);

        void showToast(String msg);

        void showNameEmpty();

        void showCodeEmpty();

        /**
         * Receives the captcha image.
         */
        LoadImageLinstener getLinstener();
    }
}
