/*
 * Drives a login screen as the view side of a presenter contract: it inflates its layout by
 * resource name, wires its widgets to itself as the listener, and passes user actions (get code,
 * log in, history, forgotten password, refresh, mode switch) to the presenter. The presenter calls
 * back into the contract methods here to fill fields, show or hide loading, open popups and finish
 * the activity. The presenter must be set through setPresenter before the view is used, because
 * most handlers call it without a null check. Shared state ties the methods together:
 * isHideProtocol is computed once in initView and read for every mode in showLoginSwitch, and
 * isShowPwd is set by showLoginSwitch and flipped by the eye icon. Tapping the title five times
 * within three seconds turns logging on through a sliding window of tap times.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.model.HistoryAccountBean;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetFragment;
import com.lorsadex.mobile.ui.weight.ClearEditText;
import com.lorsadex.mobile.ui.weight.CountDownTimerButton;
import com.lorsadex.mobile.ui.weight.HorseTaceLampTextView;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.ui.weight.pop.VeltarexBindPhonePop;
import com.lorsadex.mobile.ui.weight.pop.VeltarexHistoryAccountPop;
import com.lorsadex.mobile.ui.weight.pop.VeltarexRealNamePop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ScreenshotUtils;
import com.lorsadex.mobile.utils.SpanUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.ToolUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.List;

/**
 * One instance handles the click, radio-group, list-item and clear-button callbacks, so onClick
 * tells its sources apart by object identity.
 */
public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, ClearEditText.OnClearContentLinstener {

    /**
     * Assigned only by setPresenter; the handlers below dereference it directly.
     */
    private LoginContract.Presenter mPresenter;

    /**
     * The SDK's application context, assigned in initView and used for string and resource lookups
     * that do not need the activity.
     */
    private Context mContext;

    private TextView appNameTv; //应用名称

    private ClearEditText usernameEt;// 用户账号或者手机号
    private EditText passwordEt;// 用户密码或者验证码
    private Button getcodeBtn;//获取验证码
    private Button loginBtn;// 登录按钮
    private RadioGroup loginswitchRg;// 登录切换按钮

    private HorseTaceLampTextView noticeTv;//游戏公告
    private LinearLayout noticeLl;// 游戏公告父布局

    private ImageView historyIv;//账号记录
    private TextView forgetTv;// 忘记密码
    private VeltarexHistoryAccountPop historyAccountPop;
    /**
     * True means the password is shown as plain text; onClick flips it, and showLoginSwitch resets
     * it to match the input type of each mode.
     */
    private boolean isShowPwd = true;// 是否显示密码

    private CheckBox agreementCb;//协议复选框
    private LinearLayout agreementLl;//协议布局
    private TextView agreementTv;//登录页面协议
    private LinearLayout contentRl;

    private ImageView refreshIv;//刷新
    private ImageView checkPwdIv;//是否显示密码

    /**
     * Built lazily on the first showLoading and reused after that; stays null until then.
     */
    private Dialog dialog;

    /**
     * Set in initView and read by every branch of showLoginSwitch to show or hide the agreement
     * row.
     */
    private boolean isHideProtocol;  //是否隐藏登录协议

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start() runs only if a presenter is already attached; a presenter set after this
        // callback is never started from here.
        if (mPresenter != null) {
            mPresenter.start();
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is looked up by name through ResUtil, as are all view ids below.
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), "veltarex_fragment_login"), container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        appNameTv = (TextView) view.findViewById(ResUtil.getId(getActivity(), "app_name_tv"));
        appNameTv.setOnClickListener(this);
        contentRl = (LinearLayout) view.findViewById(ResUtil.getId(getActivity(), "content_rl"));
        usernameEt = (ClearEditText) view.findViewById(ResUtil.getId(getActivity(), "username_et"));
        usernameEt.setClearContentLinstener(this);
        passwordEt = (EditText) view.findViewById(ResUtil.getId(getActivity(), "password_et"));
        getcodeBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "getcode_btn"));
        getcodeBtn.setOnClickListener(this);
        loginBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "login_btn"));
        loginBtn.setOnClickListener(this);
        loginswitchRg = (RadioGroup) view.findViewById(ResUtil.getId(getActivity(), "login_switch_rg"));
        loginswitchRg.setOnCheckedChangeListener(this);
        noticeLl = (LinearLayout) view.findViewById(ResUtil.getId(getActivity(), "notice_ll"));
        noticeTv = (HorseTaceLampTextView) view.findViewById(ResUtil.getId(getActivity(), "notice_tv"));
        // Must be set before the span setup at the end of this method, which reads strings through
        // mContext.
        mContext = VeltarexSDK.getInstance().getApplication();

        historyIv = (ImageView) view.findViewById(ResUtil.getId(getActivity(), "history_iv"));
        historyIv.setOnClickListener(this);

        forgetTv = (TextView) view.findViewById(ResUtil.getId(getActivity(), "forget_tv"));
        forgetTv.setOnClickListener(this);

        agreementCb = (CheckBox) view.findViewById(ResUtil.getId(getActivity(), "agreement_cb"));
        agreementLl = (LinearLayout) view.findViewById(ResUtil.getId(getActivity(), "agreement_ll"));
        agreementTv = (TextView) view.findViewById(ResUtil.getId(getActivity(), "agreement_tv"));

        refreshIv = (ImageView) view.findViewById(ResUtil.getId(getActivity(), "refresh_iv"));
        refreshIv.setOnClickListener(this);

        checkPwdIv = (ImageView) view.findViewById(ResUtil.getId(getActivity(), "check_password_iv"));
        checkPwdIv.setOnClickListener(this);


        // The notice comes from the stored "notice" key; INVISIBLE keeps the row's space in the
        // layout, unlike GONE.
        String notice = SpHelperUtil.getInstance(getActivity()).get("notice", "");
        if (!TextUtils.isEmpty(notice)) {
            noticeTv.setText(notice);
            noticeLl.setVisibility(View.VISIBLE);
        } else {
            noticeLl.setVisibility(View.INVISIBLE);
        }
        //审核状态为 "1" 时也隐藏登录协议
        boolean pass = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("examining", "").equals("1");
        //是否隐藏登录协议
        isHideProtocol = VeltarexSDK.getInstance().getSDKParams().getBoolean("HIDE_PROTOCOL") || pass;
        // The two trailing strings become clickable, colored spans inside agreementTv's text;
        // their argument order fixes the item index, so 0 opens the user agreement and 1 opens the
        // privacy agreement.
        SpanUtil.getInstance().setOnClickAndColor(agreementTv.getText().toString(), Color.parseColor("#E98D38"), agreementTv, new SpanUtil.OnViewClick() {
            @Override
            public void onItemOnclick(View v, int item) {
                switch (item) {
                    case 0:
                        mPresenter.jumpUserProtocol1();
                        break;
                    case 1:
                        mPresenter.jumpPrivacyProtocol1();
                        break;
                }
            }
        }, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_user_agreement")), mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_privacy_agreement")));

    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    /**
     * 判断协议是否同意
     */
    @Override
    public boolean agreementIsChecked() {
        // Reads the checkbox directly, so the result is the box's state whether or not the
        // agreement row is visible.
        return agreementCb.isChecked();
    }

    /**
     * 清除账号信息
     */
    @Override
    public void clear(int viewId) {
        LogUtil.d("一次");
        //手机登录时不清空账号信息
        if (mPresenter.getLoginSwitch() != LoginContract.Presenter.PHONE) {
            clearText();
        }
    }

    @Override
    public void dismissLoading() {
        // dialog is null until the first showLoading, and dismiss is skipped when it is not
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 清除账号和密码信息
     */
    private void clearText() {
        usernameEt.setText("");
        passwordEt.setText("");
    }

    @Override
    public void hidePopwindow() {
        // The popup is created only in showPopLoading, so null means history was never requested.
        if (null != historyAccountPop && historyAccountPop.isShowing()) {
            historyAccountPop.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids are resolved by name each time; a checked id that matches none of the three leaves
        // the presenter untouched.
        if (checkedId == ResUtil.getId(getActivity(), "login_switch_phone")) {
            mPresenter.loginSwitch(LoginContract.Presenter.PHONE);
        } else if (checkedId == ResUtil.getId(getActivity(), "login_switch_account")) {
            mPresenter.loginSwitch(LoginContract.Presenter.ACCOUT);
        } else if (checkedId == ResUtil.getId(getActivity(), "login_switch_fastregister")) {
            mPresenter.loginSwitch(LoginContract.Presenter.FAST_REGISTER);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches are tested in order and the first reference match wins.
        if (getcodeBtn == v) {
            mPresenter.getCode(usernameEt.getText().toString());
        } else if (loginBtn == v) {
            mPresenter.login(usernameEt.getText().toString(), passwordEt.getText().toString());
        } else if (historyIv == v) {
            mPresenter.getHistory();
        } else if (forgetTv == v) {
            mPresenter.forgetPassword();
        } else if (refreshIv == v) {
            mPresenter.refreshAccount();
        } else if (checkPwdIv == v) {
            // Trace: in account mode isShowPwd is false, so a click makes the text visible, shows
            // the hide icon and sets isShowPwd to true; a second click masks it again.
            if (isShowPwd) {
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "veltarex_ic_password_show"));
            } else {
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "veltarex_ic_password_hide"));
            }
            isShowPwd = !isShowPwd;
        } else if (agreementTv == v) {
            mPresenter.jumpUserProtocol();
        } else if (appNameTv == v) {
            // Each title tap feeds the tap window checked in showLog.
            showLog(COUNTS, DURATION);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is passed as a raw Object; the presenter decides how to read it.
        mPresenter.getHistoryAccount(parent.getItemAtPosition(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the fragment.
        dismissLoading();
    }


    @Override
    public boolean screenshot() {
        // The snapshot covers only the content layout; the boolean comes straight from
        // ScreenshotUtils.
        return ScreenshotUtils.shootView(contentRl);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 切换到指定的登录方式
     */
    @Override
    public void selectRegisterMethod(int registerType) {

        // The default branch covers FAST_REGISTER and any unknown value; a RadioGroup fires
        // onCheckedChanged only when the checked id actually changes.
        switch (registerType) {
            case LoginContract.Presenter.PHONE:
                loginswitchRg.check(ResUtil.getId(getActivity(), "login_switch_phone"));
                break;
            case LoginContract.Presenter.ACCOUT:
                loginswitchRg.check(ResUtil.getId(getActivity(), "login_switch_account"));
                break;
            default:
                loginswitchRg.check(ResUtil.getId(getActivity(), "login_switch_fastregister"));
                break;
        }
    }

    /**
     * 登录按钮可点击
     */
    @Override
    public void setLoginEnabled(boolean enable) {
        // Guarded because the presenter may call this before onCreateView has set loginBtn.
        if (loginBtn != null) {
            loginBtn.setEnabled(enable);
        }
    }


    @Override
    public void setLoginSwitchLimit(boolean enable) {

        // Username, password and every radio child are disabled whatever enable is; only the
        // forgotten-password link follows enable, and enable true also hides the radio group
        // without giving up its space. Exceptions are printed and swallowed.
        try {
            usernameEt.setEnabled(false);
            passwordEt.setEnabled(false);
            forgetTv.setEnabled(enable);
            loginswitchRg.setClickable(false);

            if (enable) {
                loginswitchRg.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < loginswitchRg.getChildCount(); i++) {
                loginswitchRg.getChildAt(i).setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBindPhonePop() {

        // The popup is built on the SDK's context rather than this fragment's activity.
        new VeltarexBindPhonePop(VeltarexSDK.getInstance().getContext()).showPopupWindow();
    }


    /**
     * 显示验证码倒数
     */
    @Override
    public void showCodeCountdown() {
        // Each call wraps getcodeBtn in a new timer and starts it.
        CountDownTimerButton countDownTimerButton = new CountDownTimerButton(getcodeBtn);
        countDownTimerButton.start();
    }

    /**
     * 显示快速注册账号
     */
    @Override
    public void showFastRegisterAccount(String[] account) {
        // Expects at least two entries: index 0 is the username and index 1 the password; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        usernameEt.setText(account[0]);
        passwordEt.setText(account[1]);
    }

    /**
     * 忘记密码页面
     */
    @Override
    public void showForgetPop() {
        // A null activity means the fragment is detached, so nothing is shown.
        if (null == getActivity()) {
            return;
        }
        // The login content is hidden while the forgotten-password dialog is open and shown again
        // in onDismiss, which checks for null because the view may be gone by then.
        contentRl.setVisibility(View.GONE);
        ForgetFragment forgetFragment = ForgetFragment.newInstance();
        forgetFragment.show(getActivity().getSupportFragmentManager(), "", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (contentRl != null) {
                    contentRl.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showHistory(List<HistoryAccountBean.ItemsBean> items) {
        if (null == getActivity()) {
            return;
        }
        // Data goes only to an existing popup created by showPopLoading; otherwise the items are
        // dropped.
        if (null != historyAccountPop) {
            historyAccountPop.dimissLoading();
            historyAccountPop.setData(items);
        }

    }

    /**
     * 显示历史记录中选择账号
     */
    @Override
    public void showHistoryAccount(String account, String password) {
        usernameEt.setText(account);
        passwordEt.setText(password);
        // Closes the history popup once an account has been picked from it.
        hidePopwindow();
    }

    /**
     * 显示最后一次登录账号
     */
    @Override
    public void showLastAccount(String account, String password) {

        usernameEt.setText(account);
        passwordEt.setText(password);
    }

    @Override
    public void showLoading() {
        if (null == getActivity()) {
            return;
        }
        // Created once with the logging-in text; later calls reuse the same dialog.
        if (dialog == null) {
            dialog = BaseDialogUtils.LoadingDialog(getActivity(), mContext.getResources().getString(ResUtil.getStringId(mContext, "veltarex_str_logging_in")));
        }
        dialog.show();

    }


    /**
     * Holds the uptime of the last COUNTS title taps, oldest first; it starts as zeros.
     */
    long[] mHits = new long[COUNTS];
    static final int COUNTS = 5;
    static final long DURATION = 3000;//规定有效时间

    /**
     * Each call shifts the window left, dropping the oldest time, and appends the current uptime.
     * Example with taps at 1000, 1500, 2000, 2500 and 3200 ms: mHits[0] is 1000, and 1000 >= 3200
     * - 3000 = 200, so logging turns on. The window is then replaced by a new zeroed array of
     * length counts, so the next five taps start over. When triggered, it sets LogUtil.SWITCH and
     * stores "6" under "swlLog".
     */
    public void showLog(int counts, long duration) {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();//获得系统开机的时间
        if (mHits[0] >= (SystemClock.uptimeMillis() - duration)) {
            mHits = new long[counts];
            LogUtil.SWITCH = true;
            SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
            spHelperUtil.put("swlLog", "6");
            Log.e("veltarex_log_open", "open");
        }
    }

    /**
     * 显示登录成功
     *
     * @param needBindPhone  是否需要手机绑定
     * @param needRealName   是否需要实名认证
     */
    @Override
    public void showLoginSuccess(String username, boolean needBindPhone, boolean needRealName) {
        // With no SDK context nothing happens, and the activity is not finished.
        if (VeltarexSDK.getInstance().getContext() != null) {

            // The real-name popup takes the place of the result callback, so callBackLoginResult
            // runs only when real-name verification is not needed. The bind-phone popup is checked
            // separately, so both popups can appear after one login.
            if (needRealName) {
                showRealNamePop();
            } else {
                mPresenter.callBackLoginResult();
            }
            if (needBindPhone) {
                showBindPhonePop();
            }

            //显示悬浮窗
            VeltarexSDKUI.getInstance().showFloatView();
            //关闭窗口
            if (null != getActivity()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // Posts to the main looper so the toast can be requested from any thread; errors
            // inside the runnable are printed, and errors from posting are ignored.
            final Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showToast(getString(ResUtil.getStringId(VeltarexSDK.getInstance().getApplication(), "veltarex_str_account_password_saved_to_the_phone_album")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {

        }
    }

    /**
     * 显示标题
     */
    @Override
    public void showTitle(String title) {
        appNameTv.setText(title);
    }

    /**
     * 显示土司
     */
    @Override
    public void showToast(String message) {
        ToastUtil.showToast(getActivity(), message);
    }

    /**
     * 设置登录类型
     */
    @Override
    public void showLoginSwitch(int loginType) {
        // The cast assumes loginBtn sits in a LinearLayout; every branch sets the same 5 dp top
        // margin on this params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginBtn.getLayoutParams();
        switch (loginType) {
            case LoginContract.Presenter.PHONE:
                getcodeBtn.setVisibility(View.VISIBLE);
                // Phone mode: the code field takes digits, the get-code button is shown, and the
                // history, forget, refresh and eye controls are hidden.
                usernameEt.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                usernameEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_phone_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_get_code"));

                historyIv.setVisibility(View.GONE);
                forgetTv.setVisibility(View.GONE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.GONE);
                checkPwdIv.setVisibility(View.GONE);
                //设置登录按钮上边距
                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5);
                clearText();
                break;
            case LoginContract.Presenter.ACCOUT:
                getcodeBtn.setVisibility(View.GONE);
                usernameEt.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                usernameEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_username_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_passwd_hint_text"));
                historyIv.setVisibility(View.VISIBLE);
                forgetTv.setVisibility(View.VISIBLE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.GONE);
                checkPwdIv.setVisibility(View.VISIBLE);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "veltarex_ic_password_show"));
                // The account password starts masked, so isShowPwd is false and the next eye click
                // reveals it.
                isShowPwd = false;
                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5);
                clearText();
                break;
            case LoginContract.Presenter.FAST_REGISTER:
                getcodeBtn.setVisibility(View.GONE);
                usernameEt.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                usernameEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_username_hint_text"));
                passwordEt.setHint(ResUtil.getStringId(mContext, "veltarex_str_login_passwd_hint_text"));
                historyIv.setVisibility(View.GONE);
                forgetTv.setVisibility(View.GONE);
                agreementLl.setVisibility(isHideProtocol ? View.GONE : View.VISIBLE);
                refreshIv.setVisibility(View.VISIBLE);
                checkPwdIv.setVisibility(View.VISIBLE);
                checkPwdIv.setImageResource(ResUtil.getDrawableId(getActivity(), "veltarex_ic_password_hide"));
                // The fast-register password starts in plain text, so isShowPwd is true and the
                // next eye click masks it.
                isShowPwd = true;
                //设置登录按钮上边距
                layoutParams.topMargin = ToolUtil.dp2px(getActivity(), 5);
                // Every known mode ends by clearing both fields, so switching modes discards typed
                // text; an unknown loginType matches no case and changes nothing.
                clearText();
                break;
        }
    }

    /**
     * 手机号码为空
     */
    @Override
    public void showPhoneEmpty() {
        // Uses the application context, so the toast does not depend on this fragment being
        // attached.
        ToastUtil.showToast(mContext, ResUtil.getStringId(mContext, "veltarex_str_please_enter_the_phone_number"));
    }

    /**
     * pop框显示loading
     */
    @Override
    public void showPopLoading() {
        // The width is the sum of the username field and history icon widths, measured only when
        // the popup is first created. Item clicks come back to onItemClick on this fragment.
        if (null == historyAccountPop) {
            historyAccountPop = new VeltarexHistoryAccountPop(getActivity(), usernameEt.getWidth() + historyIv.getWidth());
            historyAccountPop.setOnItemClickListener(this);
        }
        historyAccountPop.showLoading();
        // Shows the loading state and anchors the popup just below the username field.
        historyAccountPop.showAsDropDown(usernameEt);

    }


    public void showRealNamePop() {
        // Like the bind-phone popup, it is built on the SDK's context.
        new VeltarexRealNamePop(VeltarexSDK.getInstance().getContext()).showPopupWindow();
    }
}
