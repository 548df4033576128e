/*
 * Splash activity that leads the player through setup before handing off to the game's own start
 * activity. onCreate either shows the consent dialog straight away, when the SDK already holds
 * both protocol URLs, or fetches /sdk/config. initConfig then checks protocol_switch to decide
 * whether consent is needed. Once consent is given or skipped, agreeUserProtocol may ask for
 * permissions, active reports /sdk/device_active once per device, and startGameActivity launches
 * the class named in CP_ACTIVITY and closes this screen. Results come back through onSuccess and
 * onFailed, keyed by API path. Flags and counters persisted in SpHelperUtil carry state across
 * launches.
 */
package com.lorsadex.mobile.ui.activity.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.plugin.ThreeFiveZeroUser;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.model.BaseBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.ConfigBean;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.AssetsUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class VeltarexPrivacyActivity extends Activity implements IHttpCallBack {
    /**
     * Set in onCreate before anything that shows a dialog or reads preferences through it.
     */
    private Activity mContext;
    private Dialog dialog;
    private Dialog privacyDialog;
    private SpHelperUtil spHelperUtil;
    /**
     * Counts consecutive /sdk/config failures; it is restored from config_err_count, so failures
     * from earlier launches count too.
     */
    int errCount = 0;

    private String picName_l = "veltarex_splash_bg_l";
    private String picName_p = "veltarex_splash_bg_p";
    private String imgResourcePrefix;

    /**
     * device_active is only set after a status-0 reply, so the request is sent again on each
     * launch until one succeeds. Every outcome, including a failed request, goes on to
     * startGameActivity through the callbacks.
     */
    private void active(Activity activity) {
        boolean isActive = SpHelperUtil.getInstance(activity).get("device_active", false);
        LogUtil.d("isActive = " + isActive);
        if (!isActive) {
            HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().device_active(VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID")), this, CommonBean.class);
        } else {
            startGameActivity();
        }
    }

    /**
     * record_time is written only when permissions are denied. The first run reads 0, so the
     * request always happens then. After a denial at time T, a launch at T+10h gives 36,000,000
     * ms, which is under 172,800,000 (48h), so the prompt is skipped. Whether permissions are
     * granted, denied or skipped, the flow still reaches active.
     */
    private void agreeUserProtocol(final Activity activity) {
        String[] permissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        long now_time = System.currentTimeMillis();
        long record_time = SpHelperUtil.getInstance(mContext).get("record_time", 0L);
        LogUtil.i("now_time:" + now_time);
        LogUtil.i("record_time:" + record_time);
        if ((now_time - record_time) > 48 * 60 * 60 * 1000) {
            LogUtil.i("时间判断通过 initSDK start-权限申请");
            //申请权限start
            XPermissionUtils.requestPermissions(activity, 1, permissionList, new XPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    LogUtil.i("initSDK 用户允许权限");
                    active(activity);
                }

                @Override
                public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                    LogUtil.i("initSDK 用户拒绝权限");
                    long now_time = System.currentTimeMillis();
                    SpHelperUtil.getInstance(mContext).put("record_time", now_time);
                    System.out.println("350SDK record_time:" + now_time);
                    active(activity);
                }
            });
        } else {
            LogUtil.i("时间判断不通过，激活");
            active(activity);
        }
    }

    /**
     * 获取Activity中的meta-data
     */
    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        Bundle bundle = null;
        try {
            // Throws NameNotFoundException if the component is unknown, which leaves the result
            // null. metaData itself is also null when the activity declares no meta-data.
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            bundle = activityInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bundle;
    }

    /**
     * @return meta-data String
     * @Desc Activity meta-data String
     */
    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        Bundle bundle = getActivityMetaDataBundle(getPackageManager(), getComponentName());
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        } else {
            return defaultValue;
        }
    }


    /**
     * Saves both protocol URLs to application-wide preferences before deciding. An empty switch,
     * "0" or the literal text "null" all count as off and go straight to the permission step.
     * Otherwise the consent dialog shows unless is_agree was stored on an earlier launch.
     */
    private void initConfig(ConfigBean.Config config) {
        spHelperUtil = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
        spHelperUtil.put("user_protocol", config.getUserProtocolUrl());
        spHelperUtil.put("privacy_protocol", config.getPrivacyProtocolUrl());
        String protocol_switch = config.getProtocol_switch();//协议开关
        LogUtil.i("protocol_switch：" + protocol_switch);
        if (TextUtils.isEmpty(protocol_switch) || "0".equals(protocol_switch) || "null".equals(protocol_switch)) {
            //协议开关关闭
            LogUtil.i("隐私协议关闭");
            agreeUserProtocol(mContext);
        } else {
            //协议开关开启
            LogUtil.i("隐私协议开启");
            boolean is_agree = SpHelperUtil.getInstance(mContext).get("is_agree", false);
            if (!is_agree) {
                final String userProtocol = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                final String privacyProtocol = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                LogUtil.i("userProtocol:" + userProtocol);
                LogUtil.i("privacyProtocol:" + privacyProtocol);
                BaseDialogUtils.UserProtocolDialog(mContext, userProtocol, privacyProtocol, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is persisted first, so later launches skip this dialog, and then
                        // the flow continues to the permission step.
                        SpHelperUtil.getInstance(mContext).put("is_agree", true);
                        ThreeFiveZeroUser.getInstance().argeePrivacy();
                        agreeUserProtocol(mContext);

                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The refusal dialog is built once and reused. Tapping decline again only
                        // re-shows it if it is hidden, so it never stacks.
                        if (privacyDialog == null) {
                            privacyDialog = BaseDialogUtils.NotArgeeBuilder(VeltarexPrivacyActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming the refusal ends the whole process, not just this
                                    // activity.
                                    Process.killProcess(Process.myPid());    //获取PID
                                    System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                                    privacyDialog = null;
                                }
                            });
                            privacyDialog.show();
                        } else if (!privacyDialog.isShowing()) {
                            privacyDialog.show();
                        }

                    }
                }).show();
            } else {
                agreeUserProtocol(mContext);
            }
        }
    }

    /**
     * Same consent flow as initConfig's switch-on branch, but the URLs come from the SDK and there
     * is no config request, so no loading dialog is involved.
     */
    private void showPrivacyDialog(String userProtocol, String privacyProtocol) {
        //协议开关开启
        LogUtil.i("隐私协议开启");
        boolean is_agree = SpHelperUtil.getInstance(mContext).get("is_agree", false);
        if (!is_agree) {
            LogUtil.i("userProtocol:" + userProtocol);
            LogUtil.i("privacyProtocol:" + privacyProtocol);
            BaseDialogUtils.UserProtocolDialog(mContext, userProtocol, privacyProtocol, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SpHelperUtil.getInstance(mContext).put("is_agree", true);
                    ThreeFiveZeroUser.getInstance().argeePrivacy();
                    agreeUserProtocol(mContext);

                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (privacyDialog == null) {
                        privacyDialog = BaseDialogUtils.NotArgeeBuilder(VeltarexPrivacyActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Process.killProcess(Process.myPid());    //获取PID
                                System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                                privacyDialog = null;
                            }
                        });
                        privacyDialog.show();
                    } else if (!privacyDialog.isShowing()) {
                        privacyDialog.show();
                    }

                }
            }).show();
        } else {
            agreeUserProtocol(mContext);
        }
    }

    private void startGameActivity() {
        try {
            // With no CP_ACTIVITY key the default "" makes Class.forName throw
            // ClassNotFoundException, which lands in the toast below.
            String activityName = getMetaDataStringFromActivity("CP_ACTIVITY", "");
            LogUtil.i(" cp activity:" + activityName);
            Class<?> activityClass = Class.forName(activityName);
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            ToastUtil.showToast(this, "调转到游戏启动Activity类出错，请联系GM解决");
        } finally {
            // Runs whether or not the launch worked, so the splash always closes.
            VeltarexSDK.getInstance().finishActivity(this);
        }
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void getConfigApi() {
        // Sends the version name plus the persisted pay_amount and pay_times, both defaulting to
        // "0". The reply arrives in onSuccess or onFailed under "/sdk/config".
        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().config(AppInfo.getInstance().getVersionName(), SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_amount", "0"), SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_times", "0")), this, ConfigBean.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.getLayoutId(this, "veltarex_splash"));

        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value picks the landscape image; every other
        // requested orientation uses the portrait one.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            imgResourcePrefix = picName_l;
        } else {
            imgResourcePrefix = picName_p;
        }
        ImageView imageView = (ImageView) findViewById(ResUtil.getId(this, "veltarex_img_splash"));
        // The .png asset is tried first and the .jpg only if that fails. If neither exists, the
        // layout's own image stays.
        Bitmap bitmap = AssetsUtil.getBitmap(this, imgResourcePrefix + ".png");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            bitmap = AssetsUtil.getBitmap(this, imgResourcePrefix + ".jpg");
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        // Must be assigned before showLoading or showPrivacyDialog below, because both use
        // mContext.
        mContext = VeltarexPrivacyActivity.this;
        VeltarexPlatform.getInstance().veltarexSplashOnCreate(this);
        VeltarexSDK.getInstance().addActivity(this);
        VeltarexSDK.getInstance().setContext(mContext);
        SpHelperUtil.getInstance(mContext).put("splash_privacy", true);

        // A standby URL saved after repeated config failures replaces BASE_URL before any request
        // is sent.
        String base_url = SpHelperUtil.getInstance(this).get("base_url", "");
        if (!TextUtils.isEmpty(base_url)) {
            URLConstant.BASE_URL = base_url;
        }
        errCount = SpHelperUtil.getInstance(this).get("config_err_count", 0);

        String userProtocol = VeltarexSDK.getInstance().getUserProtocolUrl();
        String privacyProtocol = VeltarexSDK.getInstance().getPrivacyProtocolUrl();
        LogUtil.i("userProtocol:" + userProtocol);
        LogUtil.i("privacyProtocol:" + privacyProtocol);
        if (!TextUtils.isEmpty(userProtocol) && !TextUtils.isEmpty(privacyProtocol)) {
            showPrivacyDialog(userProtocol, privacyProtocol);
        } else {
            showLoading("veltarex_init_loading_tip");
            getConfigApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VeltarexPlatform.getInstance().veltarexSplashOnResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VeltarexPlatform.getInstance().veltarexSplashNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the user cannot leave mid-setup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VeltarexPlatform.getInstance().veltarexOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public <T> void onSuccess(String apiPath, T response) {
        LogUtil.i("初始化接口请求。。。。onSuccess");
        switch (apiPath) {
            case "/sdk/config":
                // Clears the stored failure count on any config reply, before the response type is
                // checked.
                SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                if (!(response instanceof ConfigBean)) {
                    return;
                }
                ConfigBean configBean = (ConfigBean) response;
                if (configBean != null && configBean.getConfig() != null) {
                    ConfigBean.Config config = configBean.getConfig();
                    LogUtil.d("configBean===========:" + config.toString());
                    initConfig(config);
                }
                break;
            case "/sdk/device_active":
                BaseBean commonBean = (CommonBean) response;
                // Success is remembered only for status 0; the game starts either way.
                if (commonBean != null && commonBean.getStatus() == 0) {
                    SpHelperUtil.getInstance(mContext).put("device_active", true);
                }
                startGameActivity();
                break;
        }

        dismissLoading();
    }

    @Override
    public <T> void onFailed(String apiPath, T response) {
        switch (apiPath) {
            case "/sdk/config":
                // Each failure is persisted and retried. Example: a stored count of 1 becomes 2,
                // which retries with a toast. The next failure makes 3, which is over 2, so the
                // count resets to 0, BASE_URL switches to STANDBY_URL and is saved as base_url,
                // and the request is sent again.
                errCount++;
                SpHelperUtil.getInstance(mContext).put("config_err_count", errCount);
                if (errCount > 2) {
                    errCount = 0;
                    SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                    URLConstant.BASE_URL = URLConstant.STANDBY_URL;
                    SpHelperUtil.getInstance(mContext).put("base_url", URLConstant.BASE_URL);
                    getConfigApi();
                } else {
                    getConfigApi();
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_fail_reconnection")));
                }
                break;
            case "/sdk/device_active":
                startGameActivity();
                break;
        }

        dismissLoading();
    }

    /*加载对话框*/
    public void showLoading(String stringName) {
        // The dialog is always built but only shown while the activity is not finishing.
        dialog = BaseDialogUtils.LoadingDialog(mContext, mContext.getResources().getString(ResUtil.getStringId(mContext, stringName)));
        if (mContext != null && !mContext.isFinishing()) {
            dialog.show();
        }
    }
}
