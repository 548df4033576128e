/*
 * Pairs the change password presenter with its view: the view hands the three password fields to
 * comfrim, and the presenter reports an empty old or new password, a mismatch, success or a toast
 * back through the view, with a loading pair around the request.
 */
package com.lorsadex.mobile.ui.activity.changepwd;

import android.content.Context;

import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

public interface ChangePwdContract {

    interface Presenter extends BasePresenter {

        void closeFragment();

        void comfrim(String oldPwd, String newPwd, String newPwdAgain);
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void closeFragment();

        void dimissLoading();

        /**
         * Accounts that signed in with an openid have no old password to type.
         */
        void hideOldPwd(boolean hasOpenId);

        void showChangeSucc();

        void showLoading();

        void showNewPwdNull();

        void showOldPwdNull();

        void showPwdInconsistent();

        void showToast(String msg);
    }
}
