/*
 * Pairs the customer service presenter with its view: the view lists contact entries through
 * showData and forwards the four actions, and the presenter answers with a phone URI, a QQ URI or
 * an online link for the view to open, or a copy notice.
 */
package com.lorsadex.mobile.ui.activity.customer;

import android.content.Context;

import com.lorsadex.mobile.model.CustomerGridBean;
import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

import java.util.List;

public interface CustomerServiceContract {

    interface Presenter extends BasePresenter {

        void callPhone();

        void consultServiceOnLine();

        void copyQQ();

        void joinQQGroup();
    }

    interface View extends BaseView<Presenter> {

        Context getContext();

        void doCallPhone(String phoneUri);

        void jumpQQ(String uri);

        void jumpServiceOnline(String link);

        void showCopySucc();

        void showData(List<CustomerGridBean> listData);

        void showToast(String msg);
    }
}
