/*
 * Demo screen for the Veltarex SDK. onCreate removes the title bar, inflates the layout, binds
 * four buttons, starts the SDK with a callback object and attaches KeyboardAdjuster. The SDK
 * callbacks drive the button state: init shows the login button, a successful login stores token
 * and user id and shows pay, submit and exit, and logout goes back to the login-only state. The
 * back key, back press and exit button all call veltarexExit, and the screen is finished only from
 * the onExit callback.
 */
package com.test.chitusdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.sgcp.cthy.R;
import com.test.chitusdk.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo screen that drives the Veltarex SDK. It runs login, pay, extra-data submit and exit, and
 * forwards every lifecycle and result callback to VeltarexPlatform.
 */
public class TestTwoActivity extends Activity implements IHttpCallBack,View.OnClickListener {
    private Button loginButton;
    private Button payButton;
    private Button exitButton;
    private Button submitExtendButton;
    /**
     * Set true on a successful login and false on logout.
     */
    private boolean isLoggedIn;



    private int buyNum = 1;//购买数量
    private int coinNum = 1;//游戏上对应的货币数
    private int roleLevel = 99;//角色等级

    private int ratio = 10; // 游戏内货币与人民币的比率


    /* 请按照游戏实际情况填写以下字段 */
    private String moneyNum = "1988";//当前角色游戏币
    /**
     * Fixed demo role and server values, sent both in the pay parameters and in the submitted
     * extra data.
     */
    private String serverId = "10001";
    private String serverName = "测试服";
    private String roleId = "1000";
    private String roleName = "测试角色";
    private int vip = 12;//当前角色VIP等级
    private String gender="男";//角色性别
    private int professionId=1;//角色职业序号
    private String professionRoleName="职业角色名";//角色职业名称
    private int professionRoleId = 1;//角色职业序号
    private Long power=188888L;//角色战力
    private String guildId="工会id";//工会id
    private String guildName="工会名称";//玩家工会名称
    private String guildLeader="工会会长";//会长名称
    private String guildLevel="工会等级";//工会等级
    private int guildRoleId=1;//工会职务编号
    private String guildRoleName="工会职业名称";//工会职务名称
    /* 买道具信息 */
    private String productId = "000001";//产品编号
    private String productDesc = "产品描述";
    private String productName = "产品名称";
    private String price = "1"; //价格，以元为单位
    /***************************/
    /* 透传字段 */
    private String extension = "透传字段";//VeltarexPayParams.getExtension()
    /*********************/
    /* 回调地址：购买支付成功后回调的地址 */
    private String payNotifyUrl = "https://www.baidu.com/";
    /***************************/
    /* 需要在VeltarexSDKCallBack.onLoginResult() 接口中获取的参数字段 */
    private String userId;// 用户id  用户唯一id
    /**
     * Null until a successful login; it is sent as the sid of the extra data.
     */
    private String token;// 用户token

    /* 初始化SDK */
    private void initActivity() {
        LogUtil.d("初始化");
        // The layout must be set before bindViews looks up the buttons and before
        // KeyboardAdjuster.attach reads the content child.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(view);
        bindViews();
        // A null bundle is passed, so saved instance state is not handed to the SDK here.
        initSdk(null);
        KeyboardAdjuster.attach(this);

    }

    private void initSdk(Bundle saveInstanceState) {
        VeltarexPlatform.getInstance().veltarexInitSDK(this, saveInstanceState, new VeltarexSDKCallBack() {

            @Override
            public void onInitResult(int code) {
                LogUtil.i("==============initSDK onInitResult");

                // Shown for any init result code, not only success.
                loginButton.setVisibility(View.VISIBLE);
                // 初始化完成之后做一些处理
            }
            @Override
            public void onLoginResult(VeltarexToken token) {
                LogUtil.i("======================onLoginResult=======================");
                String jsonString = GsonUtil.getInstance().toJson(token);
                LogUtil.i("onLoginResult ================ " + jsonString);
                // A failed login changes neither the fields nor the buttons.
                if (token.isSuc()) {
                    isLoggedIn = true;
                    //登录成功之后做一些处理
                    JSONObject jsonObject = null;
                    try {
                        // The token object is serialized by Gson and read back as JSON to get its
                        // token, userID and timestamp fields; optString gives an empty string for
                        // an absent key.
                        jsonObject = new JSONObject(jsonString);
                        String userToken = jsonObject.optString("token");
                        String userUID = jsonObject.optString("userID");
                        String timestamp = jsonObject.optString("timestamp");
                        TestTwoActivity.this.token = userToken;
                        userId = userUID;
                        LogUtil.i("token:" + userToken);
                        // Logs an MD5 of the user ID, timestamp and a fixed key string joined
                        // together.
                        LogUtil.i("md5:" + Md5Util.md5(userUID + timestamp + "YOUR_APP_KEY"));
                        loginButton.setVisibility(View.GONE);
                        submitExtendButton.setVisibility(View.VISIBLE);
                        payButton.setVisibility(View.VISIBLE);
                        exitButton.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPayResult(int code) {
                LogUtil.i("====================onPayResult = " + code);
            }

            @Override
            public void onExit() {
                LogUtil.i("======================onExit=======================");
                // The only place this screen finishes, so exit requests wait for the SDK's reply.
                finish();
            }

            @Override
            public void onLogoutResult(int code) {
                // Returns to the login-only state whatever the result code is.
                isLoggedIn = false;
                LogUtil.i("===============onLogoutResult");
                // 切换用户时返回到登录界面
                loginButton.setVisibility(View.VISIBLE);
                submitExtendButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                exitButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each forwarding override calls super first, then passes the same arguments to the SDK.
        VeltarexPlatform.getInstance().veltarexOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VeltarexPlatform.getInstance().veltarexOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VeltarexPlatform.getInstance().veltarexOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VeltarexPlatform.getInstance().veltarexOnStart();
        LogUtil.i("===============onStart");
    }


    @Override
    protected void onResume() {
        super.onResume();
        VeltarexPlatform.getInstance().veltarexOnResume();
        LogUtil.i("===============onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        VeltarexPlatform.getInstance().veltarexOnPause();
        LogUtil.i("===============onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VeltarexPlatform.getInstance().veltarexOnStop();
        LogUtil.i("===============onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VeltarexPlatform.getInstance().veltarexOnRestart();
        LogUtil.i("===============onRestart");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs before
        // initActivity sets the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initActivity();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The SDK receives the same base context right after the activity attaches it.
        VeltarexPlatform.getInstance().chituattachBaseContext(newBase);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("onKeyDown");
        // Returning true consumes the back key, so the default handling that would finish the
        // activity does not run; the SDK exit flow handles it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i("onKeyDown1");
            VeltarexPlatform.getInstance().veltarexExit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press never closes the screen by itself.
        VeltarexPlatform.getInstance().veltarexExit(this);
    }

    /**
     * All four ids must exist in activity_main; a missing one gives a null button and
     * setOnClickListener fails.
     */
    private void bindViews() {

        loginButton = findViewById(R.id.ll_login_anim1);
        payButton = findViewById(R.id.old_pwd_ll);
        loginButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        exitButton = findViewById(R.id.create_role_btn);
        exitButton.setOnClickListener(this);

        submitExtendButton = findViewById(R.id.copy_qq_ll);
        submitExtendButton.setOnClickListener(this);
    }

    /**
     * The HTTP callback methods have empty bodies; results passed to them are dropped.
     */
    @Override
    public <T> void onSuccess(final String tag, final T result) {
    }

    @Override
    public <T> void onFailed(String tag, T result) {

    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by identity against the fields set in bindViews.
        if (v == loginButton) {
            DeviceInfo.getAndroidId(this);
            VeltarexPlatform.getInstance().veltarexLogin(this);
        } else if (v == payButton) {
            VeltarexPayParams payParams = new VeltarexPayParams();
            payParams.setProductId(productId);
            payParams.setProductName(productName);
            payParams.setProductDesc(productDesc);
            // The order ID is the current time in milliseconds, as text.
            payParams.setOrderID("" + System.currentTimeMillis());
            payParams.setExtension(extension);
            payParams.setPrice(price);
            payParams.setBuyNum(buyNum);
            payParams.setCoinNum(coinNum);
            payParams.setServerId(serverId);
            payParams.setServerName(serverName);
            payParams.setRoleId(roleId);
            payParams.setRoleName(roleName);
            payParams.setRoleLevel(roleLevel);
            payParams.setRatio(ratio);
            payParams.setPayNotifyUrl(payNotifyUrl);
            // The int VIP level goes to the pay parameters as text, for example "12".
            payParams.setVip(vip + "");
            VeltarexPlatform.getInstance().veltarexPay(this, payParams);
        } else if (v == exitButton) {
            VeltarexPlatform.getInstance().veltarexExit(this);
        } else if (v == submitExtendButton) {
            VeltarexUserExtraData userExtraData = new VeltarexUserExtraData();
            // Submits role data with the fixed type TYPE_ENTER_GAME. Sid is the token saved at login and is null
            // before any login.
            userExtraData.setDataType(VeltarexUserExtraData.TYPE_ENTER_GAME);
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName(roleName);
            userExtraData.setRoleLevel(roleLevel+"");
            // The role creation time is the moment of each submit, so it changes every time.
            userExtraData.setRoleCreateTime(System.currentTimeMillis());
            userExtraData.setServerID(serverId);
            userExtraData.setServerName(serverName);
            userExtraData.setMoneyNum(moneyNum);

            userExtraData.setGuildId(guildId);
            userExtraData.setGuildName(guildName);
            userExtraData.setGuildLevel(guildLevel);
            userExtraData.setGuildLeader(guildLeader);
            userExtraData.setProfessionid(professionId);
            userExtraData.setGender(gender);
            userExtraData.setProfessionroleid(professionRoleId);
            userExtraData.setProfessionrolename(professionRoleName);
            userExtraData.setPower(power);
            userExtraData.setVip(vip);
            userExtraData.setGuildroleid(guildRoleId);
            userExtraData.setGuildrolename(guildRoleName);
            userExtraData.setSid(token);
            userExtraData.setExt(extension);
            VeltarexPlatform.getInstance().veltarexSubmitExtendData(this, userExtraData);
        }
    }

}
