/*
 * Pairs the bind phone presenter with its view: the view forwards the phone and code the user
 * types, and the presenter answers through the show methods, the loading pair and toasts, with
 * separate callbacks for an empty phone and an empty code.
 */
package com.lorsadex.mobile.ui.activity.bindphone;

import android.content.Context;

import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

/**
 * Bind and change-bind phone screens, both served by BindPhonePresenter.
 */
public interface BindPhoneContract {

    interface Presenter extends BasePresenter {

        void getCode(String phone);

        void submit(String phone, String code);
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void dismissLoading();

        void showBindPhone(String bindPhone);

        void showNotice(String notice);

        void showBindSucc();

        void showCodeCountdown();

        void showCodeEmpty();

        void showLoading();

        void showPhoneEmpty();

        void showToast(String msg);
    }
}
