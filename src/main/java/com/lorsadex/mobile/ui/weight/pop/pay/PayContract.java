package com.lorsadex.mobile.ui.weight.pop.pay;

import android.content.Context;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

/**
 * The web payment popup (VeltarexPayPop) and its presenter (PayPresenter).
 */
public interface PayContract {

    interface Presenter extends BasePresenter {

        /**
         * 1 and 2 close the popup; 3 (payment app missing) only records the state.
         */
        void dissmiss(int type);

        /**
         * 1 initial or closed, 2 payment app launched, 3 payment app not installed.
         */
        int getStatus();

        boolean jumpPay(String url);

        /**
         * The pay page was closed: queries the order and reports a cancel.
         */
        void onBackPressed();

        void queryOrderid_backToPayView();

        void pay(VeltarexPayParams payParams);

        void putCookie();

        void queryOrderid();
    }

    /**
     * This side is implemented by VeltarexPayPop, per the contract comment; the presenter reaches
     * the page only through these calls.
     */
    interface View extends BaseView<Presenter> {

        Context getContext();

        void finishActivity();

        void postUrl(String url, byte[] data);

        void showToast(String message);
    }
}
