/*
 * Drives the login screen: it checks input, sends phone, password or quick-register login requests
 * through HttpUtils, and routes every reply back into the view. start() must run before any
 * request, because it creates the HTTP helpers and sets the context that login and getCode use.
 * Each request passes this presenter as its callback, and onSuccess and onFailed dispatch on the
 * URL type string. A successful login is saved to SharedPreferences history and handed to
 * VeltarexConnectSDK. The token that comes back is kept until callBackLoginResult forwards it to
 * the game callback.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.LoginResultLinstener;
import com.lorsadex.game.sdk.connect.VeltarexConnectSDK;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.asyn.IdoInBackground;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.model.LoginBean;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.ui.CommonFragmentDialog;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.NetUtils;
import com.lorsadex.mobile.utils.RandomUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录注册
 */
public class LoginPresenter implements LoginContract.Presenter, IHttpCallBack {
    private LoginContract.View loginView;
    private Context mContext;
    /**
     * Current mode, PHONE, ACCOUT or FAST_REGISTER. It starts as PHONE, changes only through
     * loginSwitch, and picks the branch that login() takes.
     */
    private int loginSwitch = PHONE; /*登录开关 1 手机号登录 2 密码登录 3 注册 */
    /**
     * Username and masked password loaded in start() from the last_username and last_password
     * preferences. They prefill the ACCOUT form, and when both are non-empty they select password
     * login.
     */
    private String localName;
    private String localPassword;
    private HttpUtils httpUtils;
    /**
     * Set in start() when only login is allowed and no saved account exists. The next history
     * reply then prefills its first account instead of opening the list, and the flag is cleared.
     */
    private boolean getFirstHistory;
    /**
     * These two fields hold the values of the last login attempt and are written to history by
     * loginSuccess. In PHONE mode password holds the device IMEI, not the typed code.
     */
    private String username; //登录的用户名
    private String password; //登录的密码
    private HttpApi httpApi;
    /**
     * Stays null until saveLoginData reports success, so callBackLoginResult sends nothing before
     * a login has completed.
     */
    private VeltarexToken authResult;
    /**
     * Taken just before the register request, and read on the background thread to decide whether
     * showScreenShotSucc is called.
     */
    private boolean isScreenShotSucc;//是否截屏成功

    public LoginPresenter(LoginContract.View view) {
        loginView = view;
        loginView.setPresenter(this);
    }

    @Override
    public void callBackLoginResult() {
        // Both checks are needed: the game may not have registered a callback, and no token exists
        // until a login succeeds.
        if (VeltarexConnectSDK.getmSDKCallBack() != null && authResult != null) {
            LogUtil.i(authResult);
            VeltarexConnectSDK.getmSDKCallBack().onLoginResult(authResult);
        }
    }

    @Override
    public void forgetPassword() {
        loginView.showForgetPop();
    }

    @Override
    public void getCode(String phone) {
        // An empty number stops here with a view message and sends no request. A valid request's
        // CommonBean reply arrives in onSuccess under the cellphone URL type.
        if (TextUtils.isEmpty(phone)) {
            loginView.showPhoneEmpty();
            return;
        }
        httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getPhoneCode(phone), this, CommonBean.class);
    }

    @Override
    public void getHistory() {
        // The popup loading indicator is cleared by the view when showHistory or hidePopwindow
        // runs from the "/sdk/imei" reply.
        loginView.showPopLoading();
        httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getLoginHistory(), this, HistoryAccountBean.class);
    }

    @Override
    public void getHistoryAccount(Object o) {
        // The cast assumes the view passes a HistoryAccountBean.ItemsBean, and a null item does
        // nothing. A missing username becomes an empty key, and a missing IMEI falls back to this
        // device's IMEI.
        HistoryAccountBean.ItemsBean itemsBean = (HistoryAccountBean.ItemsBean) o;
        if (itemsBean != null) {
            String account;
            if (TextUtils.isEmpty(itemsBean.getUsername())) {
                account = "";
            } else {
                account = itemsBean.getUsername();
            }
            String imei;
            if (TextUtils.isEmpty(itemsBean.getImei())) {
                imei = DeviceInfo.getInstance().getDeviceImei();
            } else {
                imei = itemsBean.getImei();
            }
            HashMap<String, String> localhistory = SpHelperUtil.getInstance(loginView.getContext()).getHistory();
            // A password saved locally for this account is shown as stored. Otherwise the IMEI
            // goes through encryptImeiPwd, so the field shows the masked form and not the raw
            // IMEI.
            if (localhistory.containsKey(account)) {
                String password = localhistory.get(account);
                if (!TextUtils.isEmpty(password)) {
                    loginView.showHistoryAccount(account, password);
                } else {
                    loginView.showHistoryAccount(account, encryptImeiPwd(imei));
                }
            } else {
                loginView.showHistoryAccount(account, encryptImeiPwd(imei));
            }
        }

    }

    @Override
    public int getLoginSwitch() {
        return loginSwitch;
    }

    @Override
    public void jumpPrivacyProtocol1() {
        // Each protocol dialog needs the view context to be a FragmentActivity because of the cast
        // below. Its URL comes from preferences, with the agreement page under BASE_URL as the
        // default.
        if (loginView.getContext() == null) return;
        LogUtil.i("点击了隐私政策");
        CommonFragmentDialog commonFragmentDialog = CommonFragmentDialog.newInstance
                (SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication())
                        .get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html"), "隐私政策");
        commonFragmentDialog.show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(), "");
    }

    @Override
    public void jumpUserProtocol() {
        if (loginView.getContext() == null) return;
        CommonFragmentDialog commonFragmentDialog = CommonFragmentDialog.newInstance
                (SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication())
                        .get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html"));
        commonFragmentDialog.show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(), "");
    }

    @Override
    public void jumpUserProtocol1() {
        if (loginView.getContext() == null) return;
        LogUtil.i("点击了用户协议");
        CommonFragmentDialog commonFragmentDialog = CommonFragmentDialog.newInstance
                (SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication())
                        .get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html"), "用户协议");
        commonFragmentDialog.show(((FragmentActivity) loginView.getContext()).getSupportFragmentManager(), "");
    }

    @Override
    public void login(final String username, final String password) {
        // The network check comes first, so no mode gets as far as disabling the button while
        // offline. In every mode, empty fields or an unchecked agreement stop before any state
        // changes.
        if (!NetUtils.isNetWorkAvailable(mContext)) {
            ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_the_network_is_not_available")));
            return;
        }
        switch (loginSwitch) {
            case PHONE:
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_login_phone_null")));
                    return;
                }
                if (!loginView.agreementIsChecked()) {
                    loginView.showToast(mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_register_agreement_tips")));
                    return;
                }
                //登录
                loginView.setLoginEnabled(false);
                this.username = username;
                // The request sends the typed code, but the password kept for history and
                // last_password is the device IMEI.
                this.password = DeviceInfo.getInstance().getDeviceImei();
                httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().cellphone(username, password, "", "", "", username), this, LoginBean.class);
                break;
            case ACCOUT:
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_login_content_null")));
                    return;
                }
                if (!loginView.agreementIsChecked()) {
                    loginView.showToast(mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_register_agreement_tips")));
                    return;
                }
                loginView.setLoginEnabled(false);
                this.username = username;
                this.password = password;
                httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().login(username, password), this, LoginBean.class);
                break;
            case FAST_REGISTER:
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_login_content_null")));
                    return;
                }
                if (!loginView.agreementIsChecked()) {
                    loginView.showToast(mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_register_agreement_tips")));
                    return;
                }
                loginView.setLoginEnabled(false);
                this.username = username;
                this.password = password;
                //进行注册,注册成功后再登录
                isScreenShotSucc = loginView.screenshot();
                loginView.showLoading();
                LogUtil.i("registerResult.getResult()1:");
                // The background task registers first, and only on status 0 does it send a login,
                // whose reply then reaches onSuccess. A non-200 reply or an unparsable body
                // becomes status -1, and the raw register result is returned for the callback to
                // report.
                httpUtils.post(new IdoInBackground() {
                    @Override
                    public HttpCallResult doInBackground(String baseUrl) {
                        HttpCallResult registerResult = httpApi.register(username, password);
                        LogUtil.i("registerResult.getResult()2:");
                        BaseBean baseBean;
                        if (registerResult.getState() == HttpURLConnection.HTTP_OK) {
                            try {
                                LogUtil.i("registerResult.getResult()4:");
                                LogUtil.i("registerResult.getResult():" + registerResult.getResult());
                                baseBean = GsonUtil.getInstance().toModel(registerResult.getResult(), BaseBean.class);
                            } catch (Exception ex) {
                                baseBean = new BaseBean();
                                baseBean.setStatus(-1);
                            }
                        } else {
                            baseBean = new BaseBean();
                            baseBean.setStatus(-1);
                        }
                        if (baseBean != null && baseBean.getStatus() == 0) {
                            LogUtil.i("registerResult.getResult()5:");
                            // On success it records the register event, saves the name under the
                            // username key, and logs in with the same credentials in the same
                            // background call.
                            ADCenter.onRegister("", "mobile", true);
                            SpHelperUtil.getInstance(mContext).put("username", username);
                            if (isScreenShotSucc) {
                                loginView.showScreenShotSucc();
                            }
                            return httpApi.login(username, password);
                        } else {
                            return registerResult;
                        }
                    }
                }, this, LoginBean.class);
                break;
            default:
                break;
        }
        // Runs after every branch that did not return, including the default case.
        loginView.showLoading();
    }

    @Override
    public void loginSwitch(int loginType) {
        // The view is updated before the mode-specific prefill. ACCOUT refills the saved account
        // only when both its name and password exist. FAST_REGISTER generates a new random account
        // each time it is selected.
        loginSwitch = loginType;
        loginView.showLoginSwitch(this.loginSwitch);
        switch (loginType) {
            case ACCOUT:
                if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(localPassword)) {
                    loginView.showLastAccount(localName, localPassword);
                }
                break;
            case FAST_REGISTER:
                refreshAccount();
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void onFailed(String urlType, T response) {
        // Loading is cleared and the button is enabled again for every failure. For the history
        // request a failure is not shown as an error: the list falls back to local history.
        loginView.dismissLoading();
        loginView.setLoginEnabled(true);
        switch (urlType) {
            case "/sdk/imei":
                getLocalHistory();
                break;
            case "/login/openid/!/type/cellphone":
                loginView.showToast((String) response);
                break;
            case "/login":
                loginView.showToast((String) response);
                loginView.dismissLoading();
                break;
            case "/register":
                loginView.showToast((String) response);
                break;
            default:
                break;
        }
    }

    /*使用本地history列表*/
    private void getLocalHistory() {
        // Each saved name becomes an item. Its IMEI field takes the stored password, or the device
        // IMEI when that password is empty. With no entries the user gets an empty-data toast and
        // the popup closes.
        HashMap<String, String> localhistory = SpHelperUtil.getInstance(loginView.getContext()).getHistory();
        List<HistoryAccountBean.ItemsBean> items = new ArrayList<>();
        for (String name : localhistory.keySet()) {
            HistoryAccountBean.ItemsBean itemsBean = new HistoryAccountBean.ItemsBean();
            itemsBean.setUsername(name);
            itemsBean.setImei(TextUtils.isEmpty(localhistory.get(name)) ? DeviceInfo.getInstance().getDeviceImei() : localhistory.get(name));
            items.add(itemsBean);
        }
        if (items.size() > 0) {
            loginView.showHistory(items);
        } else {
            if (loginView.getContext() != null) {
                loginView.showToast(loginView.getContext().getString(ResUtil.getStringId(loginView.getContext(), "veltarex_str_empty_data")));
            }
            loginView.hidePopwindow();
        }
    }

    @Override
    public <T> void onSuccess(String urlType, T response) {
        loginView.setLoginEnabled(true);
        switch (urlType) {
            case "/sdk/imei":
                HistoryAccountBean historyAccountBean = (HistoryAccountBean) response;
                // A null or empty server list also falls back to local history. Only the first
                // reply after start() can take the prefill path, because the flag is cleared
                // there.
                if (historyAccountBean != null && historyAccountBean.getItems() != null && historyAccountBean.getItems().size() > 0) {
                    if (getFirstHistory) {
                        HistoryAccountBean.ItemsBean itemsBean = historyAccountBean.getItems().get(0);
                        String password = encryptImeiPwd(DeviceInfo.getInstance().getDeviceImei());
                        loginView.showHistoryAccount(itemsBean.getUsername(), password);
                        getFirstHistory = false;
                    } else {
                        loginView.showHistory(historyAccountBean.getItems());
                    }
                } else {
                    //使用本地历史数据
                    getLocalHistory();
                }
                break;
            case "/login/openid/!/type/cellphone":
                // Both the verification-code reply and the phone login reply arrive under this URL
                // type, so the response class decides which one it is. CommonBean status 0 starts
                // the resend countdown.
                if (response instanceof LoginBean) {
                    handleLoginResult(response);
                    LoginBean loginBean = (LoginBean) response;
                    if (loginBean.getUser() != null) {
                        ADCenter.onRegister(loginBean.getUser().getUid(), "mobile", true);
                    }
                } else if (response instanceof CommonBean) {
                    CommonBean commonBean = (CommonBean) response;
                    if (!TextUtils.isEmpty(commonBean.getMsg())) {
                        loginView.showToast(commonBean.getMsg());
                    }
                    if (commonBean.getStatus() == 0) {
                        loginView.showCodeCountdown();
                    }
                }

                break;
            case "/login":
                handleLoginResult(response);
                break;
            case "/register":
                // The cast is inside a try, so a response of another type is only printed and the
                // view is left unchanged.
                try {
                    BaseBean commonBean = (BaseBean) response;
                    loginView.dismissLoading();
                    loginView.showToast(commonBean.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshAccount() {
        loginView.showFastRegisterAccount(randomAccount());
    }

    @Override
    public void start() {
        // Every request method relies on these three assignments, so none of them may be called
        // before start().
        httpUtils = HttpUtils.getInstance();
        mContext = VeltarexSDK.getInstance().getApplication();
        httpApi = new HttpApi();
        String waysRegister = SpHelperUtil.getInstance(mContext).get("register_method", "");
        boolean firstClick = SpHelperUtil.getInstance(mContext).get("register_method_isfirst", false);
        localName = SpHelperUtil.getInstance(mContext).get("last_username", "");
        // The saved password goes through encryptImeiPwd, so an IMEI or a long digit string is
        // held masked, and any other password is kept as typed.
        localPassword = encryptImeiPwd(SpHelperUtil.getInstance(mContext).get("last_password", ""));
        loginView.showTitle(AppInfo.getInstance().getAppName());
        String channel = VeltarexSDK.getInstance().getCurrChannel();
        if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(localPassword)) {
            loginView.selectRegisterMethod(ACCOUT);
        }

        // An empty channel means the SDK's own account system. Any other channel only changes the
        // view once: it clears the login limit and selects password login, then sets
        // third_login_switch so later starts skip it.
        if (TextUtils.isEmpty(channel)) {
            // With VELTAREX_NO_REGISTER set, only password login is offered. When no saved account
            // exists, the first server history account is fetched to prefill it.
            boolean noRegister = VeltarexSDK.getInstance().getSDKParams().getBoolean("VELTAREX_NO_REGISTER");
            if (noRegister) { //仅登录
                loginView.selectRegisterMethod(ACCOUT);//显示出密码登录状态
                loginView.setLoginSwitchLimit(true);//设置仅密码登录
                if (TextUtils.isEmpty(localName) || TextUtils.isEmpty(localPassword)) {
                    getFirstHistory = true;
                    //获取第一个历史账号
                    httpUtils.post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().getLoginHistory(), this, HistoryAccountBean.class);
                }

            } else {
                // The default method is applied only on the first start, because the flag is set
                // to true just after.
                if (!firstClick) {

                    showRegisterMetho(waysRegister);

                    SpHelperUtil.getInstance(mContext).put("register_method_isfirst", true);
                }

            }
        } else {
            boolean thirdLoginSwitch = SpHelperUtil.getInstance(mContext).get("third_login_switch", false);
            if (!thirdLoginSwitch) {
                loginView.setLoginSwitchLimit(false);
                SpHelperUtil.getInstance(mContext).put("third_login_switch", true);
                loginView.selectRegisterMethod(ACCOUT);
            }
        }

    }

    /*随机生成账号密码*/
    private String[] randomAccount() {
        String[] accountPwd = new String[2];
        // The account takes two lowercase letters plus the current epoch seconds without their
        // first three digits. For a seconds value of 1234567890 that gives something like
        // "ab4567890". The password is two lowercase letters plus six digits.
        String temp = String.valueOf(System.currentTimeMillis() / 1000);
        String account = RandomUtils.generateLowerString(2) + temp.substring(3);
        String password = RandomUtils.generateLowerString(2) + RandomUtils.generateNumberString(6);
        accountPwd[0] = account;
        accountPwd[1] = password;
        LogUtil.i(accountPwd[0] + "   " + accountPwd[1]);

        return accountPwd;
    }

    private void showRegisterMetho(String waysRegister) {
        //选择默认的登录方式
        switch (waysRegister) {
            case "phone":
                loginView.selectRegisterMethod(PHONE);
                break;
            case "account":
                loginView.selectRegisterMethod(ACCOUT);
                break;
            default:
                loginView.selectRegisterMethod(FAST_REGISTER);
                break;

        }
    }

    private void handleLoginResult(Object response) {
        // Status 0 counts as success, and any other status shows the server message. A reply that
        // is not a LoginBean shows the generic login-failure text. Loading is dismissed in all
        // three cases.
        if (response instanceof LoginBean) {
            LoginBean loginBean = (LoginBean) response;
            if (loginBean.getStatus() == 0) {
                loginSuccess(loginBean);
            } else {
                loginView.showToast(loginBean.getMsg());

            }
        } else {
            loginView.showToast(VeltarexSDK.getInstance().getApplication()
                    .getString(ResUtil.getStringId(VeltarexSDK.getInstance().getApplication(), "veltarex_str_login_failure")));
        }
        loginView.dismissLoading();
    }

    private void loginSuccess(final LoginBean loginBean) {
        // Copies the timestamp, session id and adult-verify values from the reply onto the user
        // object before saving it. This assumes getUser() is non-null when the status is 0.
        LoginBean.UserBean user = loginBean.getUser();
        user.setTimestamp(loginBean.getTimestamp());
        user.setSession_id(loginBean.getSession_id());
        user.setAdultVerify(loginBean.getAdultVerify());
        //保存历史记录
        SpHelperUtil.getInstance(mContext).addHistory(username, password);
        //保存最近登录
        SpHelperUtil.getInstance(mContext).put("last_username", loginBean.getUser().getUsername());
        SpHelperUtil.getInstance(mContext).put("last_password", password);
        SpHelperUtil.getInstance(mContext).put("next_auto_login", true);

        // The token arrives only through this listener, which then hands the bind-phone and
        // real-name flags to the view.
        VeltarexConnectSDK.getInstance().saveLoginData(user, new LoginResultLinstener() {
            @Override
            public void onLoginSuccess(boolean needRealName, boolean needBindPhone, VeltarexToken token) {
                authResult = token;
                loginView.showLoginSuccess(loginBean.getUser().getUsername(), needBindPhone, needRealName);
            }
        });
    }

    /*加密显示IMEI+密码*/
    private String encryptImeiPwd(String imeiPwd) {
        // Empty input gives "". Input equal to the device IMEI, or made only of 14 or more digits,
        // is AES-encrypted. Anything else is returned unchanged, so "abc123" stays "abc123" while
        // "12345678901234" is encrypted.
        if (TextUtils.isEmpty(imeiPwd)) return "";
        String imei = DeviceInfo.getInstance().getDeviceImei();
        if (!TextUtils.isEmpty(imei) && imei.equals(imeiPwd)) {
            return AESUtil.encrypt(imeiPwd, "");
        } else {
            Pattern p = Pattern.compile("[0-9]{14,}");
            Matcher m = p.matcher(imeiPwd);
            if (m.matches()) {
                return AESUtil.encrypt(imeiPwd, "");
            } else {
                return imeiPwd;
            }
        }
    }


}
