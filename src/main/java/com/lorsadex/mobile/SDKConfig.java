package com.lorsadex.mobile;

import com.lorsadex.mobile.ui.weight.pop.pay.PayContract;

/**
 * Shared SDK state reached from outside the pay popup.
 */
public class SDKConfig {

    /**
     * The last pay presenter, so the game activity's onResume can re-query an order whose
     * payment app was launched (status 2).
     */
    public static PayContract.Presenter mPresenter;

    /**
     * Replaces the previous presenter, and null clears it. Being static, it outlives the popup
     * that set it.
     */
    public static void setPresenter(PayContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
