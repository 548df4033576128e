/*
 * Defines the contract for the login screen. The presenter handles login, code requests, history
 * accounts, protocol pages and switching login modes. The view renders loading states, countdowns,
 * popups and results, and it reports whether the agreement box is checked.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;

import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.ui.activity.BasePresenter;
import com.lorsadex.mobile.ui.activity.BaseView;

import java.util.List;

public interface LoginContract {

    interface Presenter extends BasePresenter{

        /**
         * Fixed codes 1, 2 and 3 for the phone, account and fast-register modes.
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

        void loginSwitch(int loginType);

        void refreshAccount();
    }

    interface View extends BaseView<Presenter>{


        Context getContext();

        boolean screenshot();

        void dismissLoading();

        void hidePopwindow();

        boolean agreementIsChecked();

        void selectRegisterMethod(int registerType);

        void setLoginEnabled(boolean enable);

        void setLoginSwitchLimit(boolean enable);

        void showLastAccount(String name, String pwd);

        void showCodeCountdown();

        /**
         * The fast-register account is handed over as a string array, not a single value.
         */
        void showFastRegisterAccount(String[] account);


        void showForgetPop();

        /**
         * Receives the item list of a HistoryAccountBean for display.
         */
        void showHistory(List<HistoryAccountBean.ItemsBean> itemsBeans);

        void showHistoryAccount(String account, String pwd);

        void showLoading();

        /**
         * needBindPhone and needRealName open the bind-phone and real-name pops after login.
         */
        void showLoginSuccess(String username, boolean needBindPhone, boolean needRealName);

        void showLoginSwitch(int loginType);

        void showPhoneEmpty();

        void showPopLoading();

        void showScreenShotSucc();

        void showTitle(String title);

        void showToast(String msg);
    }
}
