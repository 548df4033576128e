/*
 * Runs a game page in a WebView behind the Veltarex platform SDK. onCreate sets up the view first
 * and then initialises the SDK. A successful init triggers a delayed login, and a successful login
 * stores uid, timestamp and token and loads the game URL with them. Page script calls back through
 * an object named android to report role events, start payments or force a logout. Every activity
 * lifecycle event is forwarded to the platform singleton after the usual super call.
 */
package com.veltarex.swlsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.sgcp.cthy.R;

public class VeltarexMainActivity extends Activity{
    private WebView webView;
    public boolean isIntercept = false;
    private ImageView gameBgImageView;
    /**
     * Tag for the bridge and page-load log lines; the SDK callbacks log under their own tags.
     */
    private static String TAG="LOGOUT-i";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the WebView and background image
        // by id.
        setContentView(R.layout.my_activity_main);
        // initView runs before initSDK because the login callback calls loadGame, which uses
        // webView and gameBgImageView.
        initView();
        initSDK(savedInstanceState);
    }

    /**
     * Filled only by a successful login result; loadGame refuses to build a URL unless all three
     * are non-empty.
     */
    private String uid,timestamp,token;

    /**
     * 初始化SDK
     */
    private void initSDK(final Bundle savedInstanceState){

        // One callback object serves init, login, logout, exit and pay results for the whole
        // activity.
        VeltarexPlatform.getInstance().veltarexInitSDK(this, savedInstanceState, new VeltarexSDKCallBack() {
            @Override
            public void onInitResult(int resultCode) {
                // Only code 1 counts as success; any other code is just logged, so login is never
                // started and no game page loads.
                if(resultCode == 1){
                    Log.i("veltarex","init success");
                    startLogin();
                } else {
                    Log.i("veltarex","init fail");
                }
            }

            @Override
            public void onLoginResult(VeltarexToken veltarexToken) {
                Log.i("veltarex","demo : get token success,  tokenInfo : "+veltarexToken);
                // On a failed login the stored credentials keep their earlier values and loadGame
                // is not called.
                if(veltarexToken.isSuc()){
                    Log.i("veltarex","userid : "+veltarexToken.getUserID());
                    uid=veltarexToken.getUserID();
                    timestamp=veltarexToken.getTimestamp();
                    token=veltarexToken.getToken();
                    loadGame();
                } else {
                    Log.i("veltarex","get Token fail");
                }
            }

            @Override
            public void onLogoutResult(int resultCode) {
                Log.i("veltarex ","logout success");

                // The result code is ignored, so any logout result schedules a new login, and a
                // later successful login reloads the page with new credentials.
                startLogin();
            }

            @Override
            public void onExit() {
                Log.i("veltarex ","onExit");
                // The activity is finished first, then the SDK exit call is made with the same
                // activity.
                finish();
                VeltarexPlatform.getInstance().veltarexExit(VeltarexMainActivity.this);
            }

            @Override
            public void onPayResult(int payCode) {
                // The pay result is only logged; nothing is passed back to the page script.
                Log.i("veltarex ","pay resultCode="+payCode);
            }
        });
    }


    /**
     * Configures the WebView for the game page, installs the script bridge and page-load listener,
     * and keeps the window awake and full screen.
     */
    private void initView() {
        gameBgImageView = (ImageView) findViewById(R.id.gameBg);
        webView = findViewById(R.id.root_web_view);
        WebSettings settings = webView.getSettings();
        // Script must be enabled for the page to call the android bridge methods.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setEnableSmoothTransition(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);


        // This setting only exists from this API level on, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Safe Browsing control needs API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        //设置js交互类
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void upload(String type,String level,String roleid,String rolename,String server) {
                Log.w(TAG, "upload-->" + rolename+"-->"+level);
                if (type.equals("1")){
                    VeltarexUserExtraData userExtraData = new VeltarexUserExtraData();
                    userExtraData.setDataType(VeltarexUserExtraData.TYPE_ENTER_GAME);
                    // The page sends only one server value, so it is used as both the server id
                    // and the server name.
                    userExtraData.setServerID(server);
                    userExtraData.setServerName(server);
                    userExtraData.setRoleName(rolename);
                    userExtraData.setRoleLevel(level+"");
                    userExtraData.setRoleID(roleid);
                    userExtraData.setMoneyNum("0");
                    // The creation time is the moment of this call, not a value sent by the page.
                    userExtraData.setRoleCreateTime(System.currentTimeMillis()); // 创建角色的时间
                    userExtraData.setGuildId(""); // 帮派Id
                    userExtraData.setGuildName(""); // 帮派名称
                    // Guild, power, profession, VIP and ext fields have no page input and are
                    // filled with fixed defaults.
                    userExtraData.setGuildLevel("0");
                    userExtraData.setGuildLeader("");
                    userExtraData.setPower(0L);
                    userExtraData.setProfessionid(0);
                    userExtraData.setProfession("无");
                    userExtraData.setGender("无");
                    userExtraData.setProfessionroleid(0);
                    userExtraData.setProfessionrolename("无");
                    userExtraData.setVip(0);
                    userExtraData.setGuildroleid(0);
                    userExtraData.setGuildrolename("无");
                    userExtraData.setExt("无");
                    VeltarexPlatform.getInstance().veltarexSubmitExtendData(VeltarexMainActivity.this, userExtraData);
                }else if (type.equals("2")){
                    VeltarexUserExtraData userExtraData = new VeltarexUserExtraData();

                    // Same fields as the enter-game branch; only the data type differs.
                    userExtraData.setDataType(VeltarexUserExtraData.TYPE_LEVEL_UP);
                    userExtraData.setServerID(server);
                    userExtraData.setServerName(server);
                    userExtraData.setRoleName(rolename);
                    userExtraData.setRoleLevel(level+"");
                    userExtraData.setRoleID(roleid);
                    userExtraData.setMoneyNum("0");
                    userExtraData.setRoleCreateTime(System.currentTimeMillis()); // 创建角色的时间
                    userExtraData.setGuildId(""); // 帮派Id
                    userExtraData.setGuildName(""); // 帮派名称
                    userExtraData.setGuildLevel("0");
                    userExtraData.setGuildLeader("");
                    userExtraData.setPower(0L);
                    userExtraData.setProfessionid(0);
                    userExtraData.setProfession("无");
                    userExtraData.setGender("无");
                    userExtraData.setProfessionroleid(0);
                    userExtraData.setProfessionrolename("无");
                    userExtraData.setVip(0);
                    userExtraData.setGuildroleid(0);
                    userExtraData.setGuildrolename("无");
                    userExtraData.setExt("无");
                    VeltarexPlatform.getInstance().veltarexSubmitExtendData(VeltarexMainActivity.this, userExtraData);

                }else if(type.equals("0")){
                    VeltarexUserExtraData userExtraData = new VeltarexUserExtraData();
                    // Same fields again, reported as role creation.
                    userExtraData.setDataType(VeltarexUserExtraData.TYPE_CREATE_ROLE);
                    userExtraData.setServerID(server);
                    userExtraData.setServerName(server);
                    userExtraData.setRoleName(rolename);
                    userExtraData.setRoleLevel(level+"");
                    userExtraData.setRoleID(roleid);
                    userExtraData.setMoneyNum("0");
                    userExtraData.setRoleCreateTime(System.currentTimeMillis()); // 创建角色的时间
                    userExtraData.setGuildId(""); // 帮派Id
                    userExtraData.setGuildName(""); // 帮派名称
                    userExtraData.setGuildLevel("0");
                    userExtraData.setGuildLeader("");
                    userExtraData.setPower(0L);
                    userExtraData.setProfessionid(0);
                    userExtraData.setProfession("无");
                    userExtraData.setGender("无");
                    userExtraData.setProfessionroleid(0);
                    userExtraData.setProfessionrolename("无");
                    userExtraData.setVip(0);
                    userExtraData.setGuildroleid(0);
                    userExtraData.setGuildrolename("无");
                    userExtraData.setExt("无");
                    VeltarexPlatform.getInstance().veltarexSubmitExtendData(VeltarexMainActivity.this, userExtraData);
                }
            }

            @JavascriptInterface
            public void pay(String subject,String money,String order,String cproleid,String nickname,String sid,String leve) {

                    Log.e("pay", "wzw");

                    VeltarexPayParams payParams = new VeltarexPayParams();
                    // Count and coin amount are fixed at 1 and 100 whatever money says.
                    payParams.setBuyNum(1);
                    payParams.setCoinNum(100);
                    payParams.setExtension(order);
                    payParams.setPrice(money);
                    payParams.setProductId("");
                    payParams.setProductName(subject);
                    payParams.setProductDesc("");
                    payParams.setRoleId(cproleid);
                    // leve must be a decimal integer: "12" gives 12, but "" or "12a" throws
                    // NumberFormatException here, before veltarexPay is reached.
                    payParams.setRoleLevel(Integer.parseInt(leve));
                    payParams.setRoleName(nickname);
                    payParams.setServerId(sid);
                    // As in upload, sid stands in for both server id and server name.
                    payParams.setServerName(sid);
                    payParams.setVip("");
                    VeltarexPlatform.getInstance().veltarexPay(VeltarexMainActivity.this,payParams);
                    Log.e("充值参数", "--------");
                    // These lines log the request after it has been handed to veltarexPay, read
                    // back from the params object.
                    Log.e("czpay-money",payParams.getPrice());
                    Log.e("czpay-0rder",payParams.getExtension());
                    Log.e("czpay-goodsName",payParams.getProductName());
                    Log.e("czpay-cproleid",payParams.getRoleId());
                    Log.e("czpay-leve",String.valueOf(payParams.getRoleLevel()));
                    Log.e("czpay-nickname",payParams.getRoleName());
                    Log.e("czpay-sid",payParams.getServerId());
                    Log.e("czpay-sname",payParams.getServerName());


            }

            @JavascriptInterface
            public void logout(){
                Log.w(TAG, "logout--------------->");
                // Dialogs must be shown on the UI thread, and bridge methods do not run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setCancelable(false) means back or an outside tap cannot dismiss it, so
                        // the only way out is the button.
                        new AlertDialog.Builder(VeltarexMainActivity.this).setCancelable(false)
                                .setTitle("温馨提示")
                                .setMessage("您的账号在其他设备上登录,点击确定退出游戏")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After finish, System.exit(0) ends the whole process at
                                        // once, without going through the SDK exit call.
                                        finish();
                                        System.exit(0);
                                    }
                                }).show();
                    }
                });
            }
        }, "android");

        //设置交互后的跳转行为
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This hides the splash image once any page load finishes; loadGame hides it as
                // well, even when it loads nothing.
                gameBgImageView.setVisibility(View.GONE);
                Log.w(TAG, "页面加载完成=-------");
            }

        });
        View decorView = getWindow().getDecorView();
        // Keeps the display awake for as long as this window is shown.
        decorView.setKeepScreenOn(true);
        // Runs on every layout pass, so the hidden-bar flags are reapplied each time the system
        // shows the bars again, for example after a touch.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                setSystemUiVisibility();
            }
        });
    }

    /**
     * Hides the system bars, choosing flags by API level.
     */
    private void setSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        // On API 12 to 18 only the navigation bar is hidden, because the sticky immersive flag
        // needs API 19; every other level gets navigation, fullscreen and sticky immersive flags.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Loads the game page with the stored login credentials.
     */
    private void loadGame(){

        // The splash image is hidden before the check, so with a missing credential it disappears
        // and no page is loaded.
        gameBgImageView.setVisibility(View.GONE);
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)||TextUtils.isEmpty(timestamp)){
            return;
        }
        // The credentials are appended as given, with no encoding. For example, uid "42",
        // timestamp "123" and token "abc" become the resource URL followed by
        // ?uid=42&timestamp=123&token=abc.
        String urlStr = this.getString(R.string.zy_app_url)+"?uid="+uid+"&timestamp="+timestamp+"&token="+token;
        webView.loadUrl(urlStr);
    }

    private void startLogin() {
        // A main-looper Handler makes the login call run on the UI thread 1500 ms later, whatever
        // thread the callback came from; each init success or logout queues its own call.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VeltarexPlatform.getInstance().veltarexLogin(VeltarexMainActivity.this);
            }
        },1500);
    }


    // -------------------------------以下为SDK生命周期回调----------------------------------------

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity directly; the SDK exit flow
        // decides, and its onExit callback finishes the activity.
        VeltarexPlatform.getInstance().veltarexExit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override from here down calls super first and then passes the same event
        // to the platform singleton.
        VeltarexPlatform.getInstance().veltarexOnStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VeltarexPlatform.getInstance().veltarexOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VeltarexPlatform.getInstance().veltarexOnResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handed to the SDK unchanged.
        VeltarexPlatform.getInstance().veltarexOnNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VeltarexPlatform.getInstance().veltarexOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VeltarexPlatform.getInstance().veltarexOnDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VeltarexPlatform.getInstance().veltarexOnRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VeltarexPlatform.getInstance().veltarexOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VeltarexPlatform.getInstance().veltarexOnSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are forwarded as received, so the SDK can handle
        // results of screens it started.
        VeltarexPlatform.getInstance().veltarexOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // attachBaseContext runs before onCreate, so the SDK gets the base context before initSDK
        // is called.
        VeltarexPlatform.getInstance().chituattachBaseContext(newBase);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded with their original arrays, for requests the SDK made
        // itself.
        VeltarexPlatform.getInstance().veltarexOnRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void logout(View v){

    }

}
