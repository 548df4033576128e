/*
 * Last step of the password reset: the view can ask for a code again and submits name, code and
 * the new password twice; unlike the other steps its view has no getContext.
 */
package com.lorsadex.mobile.ui.activity.forgetpwd;

import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

public interface ForgetStep3Contract {

    interface Presenter extends BasePresenter {

        void getCodeApi(String name, String phone);

        void submit(String name, String code, String pwd, String pwd2);
    }

    interface View extends BaseView<Presenter> {

        void dismissLoading();

        void showCodeCountdown();

        void showCodeEmpty();

        void showLoading();

        void showNewPwdNull();

        void showPwdInconsistent();

        void showSucc();

        void showToast(String message);
    }
}
