/*
 * Share page pairing: the view triggers copyAddress and supplies a Context, and the presenter
 * reports back only through showToast.
 */
package com.lorsadex.mobile.ui.activity.share;

import android.content.Context;

import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

public interface ShareFragmentContract {

    interface Presenter extends BasePresenter {

        void copyAddress();
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showToast(String message);
    }
}
