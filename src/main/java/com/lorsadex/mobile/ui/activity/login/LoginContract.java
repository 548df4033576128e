package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;

import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

import java.util.List;

/**
 * Contract between the login screen and its presenter.
 */
public interface LoginContract {

    interface Presenter extends BasePresenter{

        /**
         * Login modes passed to loginSwitch and selectRegisterMethod.
         */
        int PHONE=1;
        int ACCOUT=2;
        int FAST_REGISTER=3;

        void callBackLoginResult();

        void forgetPassword();

        void getCode(String phone);

        void getHistory();

        void getHistoryAccount(Object object);

        int getLoginSwitch();

        void jumpPrivacyProtocol1();

        void jumpUserProtocol();

        void jumpUserProtocol1();

        void login(String name, String pwd);

        void loginSwitch(int checkId);

        void refreshAccount();
    }

    interface View extends BaseView<Presenter>{


        Context getContext();

        /**
         * Returns whether the screen capture was taken; showScreenShotSucc reports success
         * afterwards.
         */
        boolean screenshot();

        void dismissLoading();

        void hidePopwindow();

        boolean agreementIsChecked();

        void selectRegisterMethod(int ACCOUT);

        void setLoginEnabled(boolean b);

        void setLoginSwitchLimit(boolean b);

        void showLastAccount(String name, String pwd);

        void showCodeCountdown();

        void showFastRegisterAccount(String[] strings);


        void showForgetPop();

        void showHistory(List<HistoryAccountBean.ItemsBean> itemsBeans);

        void showHistoryAccount(String account, String pwd);

        void showLoading();

        /**
         * isFastRegister marks logins that come from the fast register flow.
         */
        void showLoginSuccess(String name, boolean isHighIncidence, boolean isFastRegister);

        void showLoginSwitch(int switch_name);

        void showPhoneEmpty();

        void showPopLoading();

        void showScreenShotSucc();

        void showTitle(String title);

        void showToast(String msg);
    }
}
