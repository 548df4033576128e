/*
 * Second step of the password reset: getCodeApi asks for a code for the given name and phone,
 * jumpNext moves on, and showData receives a single QQ value.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import android.content.Context;

import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

public interface ForgetStep2Contract {

    interface Presenter extends BasePresenter {

        void getCodeApi(String name, String phone);
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void jumpNext();

        void showToast(String msg);

        void showData(String qq);

        void showLoading();

        void dismissLoading();
    }
}
