/*
 * Builds the JSON request strings that the SDK sends to its server, with one public method per
 * endpoint path. Each method puts its own fields into a JSONObject. All but pay and config then
 * add shared fields through getBaseParams: the json flag, platform 3, the game id from meta-data,
 * the channel and sub-channel, and device and app data. getJsonFormat then wraps the result as
 * {"uri": path, "_POST" or "_GET": fields}. Errors are caught and printed; most methods then
 * return "", while config and device_active return whatever had been filled in. Only the key
 * constants and the lazily created singleton are shared between calls.
 */
package com.lorsadex.mobile.http;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.info.GameInfo;
import com.lorsadex.mobile.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqMsgUtil {

    private static ReqMsgUtil instance;
    /**
     * POST and GET are not HTTP methods here but the key names under which getJsonFormat nests the
     * field object, so the server reads the request style from that key.
     */
    private final String POST = "_POST";
    private final String GET = "_GET";//get请求

    /**
     * These paths go into the "uri" field of the wrapped request. GET_H5 ends with a slash because
     * getH5URL appends the game id to it.
     */
    public final static String LOGIN = "/login";//登录
    public final static String REGISTER = "/register";//注册
    public final static String GET_PASS = "/user/center/get_pass";//找回密码
    public final static String BIND_PHONE = "/user/center/cellphone";//绑定手机
    public final static String PAY = "/pay/order/submit";//支付订单提交接口
    public final static String CHANGE_PASSWORD = "/user/center/edit_pass";//修改密码
    public final static String CERTIFICATION = "/user/center/certification";//实名认证
    public final static String CELL_PHONE = "/login/openid/!/type/cellphone";//发送验证码
    public final static String AGGREGATE_GET_ORDER = "/game/combine_sdk/pay";//聚合调起支付
    public final static String AGGREGATE_H5LOGIN = "/game/combine_sdk/h5login";//聚合H5登录
    public final static String AGGREGATE_LOGIN = "/game/combine_sdk/login";//聚合登录
    public final static String PAY_RESULT = "/pay/order/sdk_query";//支付结果查询
    public final static String GET_H5 = "/game/center/hplay/game_id/";
    public final static String ENTER_GAME = "/sdk/enter_game";//登录游戏后回调
    public final static String DEVICE_ACTIVE_URI = "/sdk/device_active";//设备激活
    public final static String CONFIG_URI = "/sdk/config";//初始化
    public final static String SDK_ERROR = "/form/item/submit/model/sdk_error";//sdk异常上报
    public final static String SDK_IMEI = "/sdk/imei";//sdk历史数据
    public final static String PAY_SWITCH = "/sdk/yapsw";//支付开关
    public final static String OPEN_RED_PACKAET = "/user/red_bag/get_red_bag_api";//打开红包
    public final static String FILTER_DATA_URI = "/sdk/filter_data";//过滤数据

    public ReqMsgUtil() {
    }

    /**
     * @return 获取实例
     */
    public synchronized static ReqMsgUtil getInstance() {
        if (instance == null) {
            instance = new ReqMsgUtil();
        }
        return instance;
    }

    /**
     * Adds the device and app fields in place and returns the same object. A JSONException stops
     * the filling midway, keeps the fields put so far and is only printed.
     */
    private JSONObject getDeviceParams(JSONObject jsonObject) {
        try {
            jsonObject.put("device_imei", DeviceInfo.getInstance().getDeviceImei());
            jsonObject.put("device_oaid", DeviceInfo.getInstance().getDeviceOaid());
            jsonObject.put("device_vaid", DeviceInfo.getInstance().getDeviceVaid());
            jsonObject.put("device_aaid", DeviceInfo.getInstance().getDeviceAaid());
            jsonObject.put("device_model", DeviceInfo.getInstance().getDeviceModel());
            jsonObject.put("device_network", DeviceInfo.getInstance().getDeviceNetwork());
            jsonObject.put("device_isp", DeviceInfo.getInstance().getDeviceIsp());
            jsonObject.put("device_os", DeviceInfo.getInstance().getDeviceOs());
            jsonObject.put("sdk_ver", VeltarexPlatform.getVersion());
            jsonObject.put("app_pack", AppInfo.getInstance().getPackageName());
            jsonObject.put("oaid_ver", VeltarexPlatform.getOaidVersion());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * When GameInfo.isToutiao() is true, the channel comes from HumeSDK and is split at
     * underscores: "abc_def" gives channel abc and sub_channel def, "a_b_c" gives a and b, and a
     * value with no underscore becomes the channel with an empty sub_channel. An empty HumeSDK
     * value, any exception, or a false isToutiao() falls back to GameInfo's channel and
     * sub-channel.
     */
    private void getBaseParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("json", 1);
        jsonObject.put("platform", 3);
        jsonObject.put("game_id", VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"));

        if (GameInfo.getInstance().isToutiao()) {
            LogUtil.i("======是头条广告包11111");
            try {
                String channel = HumeSDK.getChannel(VeltarexSDK.getInstance().getApplication()); //获取头条渠道，
                if (!TextUtils.isEmpty(channel)) {
                    LogUtil.i("头条渠道:" + channel);
                    if (channel.contains("_")) {
                        // split drops trailing empty strings, so "abc_" yields one element and
                        // channels[1] throws; the catch below then overwrites the channel already
                        // put with the GameInfo values.
                        String[] channels = channel.split("_");
                        jsonObject.put("channel", channels[0]);
                        jsonObject.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("头条渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        jsonObject.put("channel", channel);
                        jsonObject.put("sub_channel", "");
                    }
                } else {
                    LogUtil.e("头条渠道获取为空");
                    jsonObject.put("channel", GameInfo.getInstance().getChannel());
                    jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
                }
            } catch (Exception e) {
                LogUtil.e("头条渠道获取异常");
                jsonObject.put("channel", GameInfo.getInstance().getChannel());
                jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
            }
        } else {
            LogUtil.i("======不是头条广告包111");
            jsonObject.put("channel", GameInfo.getInstance().getChannel());
            jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
        }

        // Device fields are put last, and put replaces an existing key, so they win over any
        // same-named field a caller set earlier.
        getDeviceParams(jsonObject);
    }

    /**
     * Same as getDeviceParams, except that device_imei is always "" and device_isp is the fixed
     * "UNKNOWN", so requests built with it carry neither the IMEI nor the real carrier.
     */
    private JSONObject getInitDeviceParams(JSONObject jsonObject) {
        try {
            jsonObject.put("device_imei", "");
            jsonObject.put("device_oaid", DeviceInfo.getInstance().getDeviceOaid());
            jsonObject.put("device_vaid", DeviceInfo.getInstance().getDeviceVaid());
            jsonObject.put("device_aaid", DeviceInfo.getInstance().getDeviceAaid());
            jsonObject.put("device_model", DeviceInfo.getInstance().getDeviceModel());
            jsonObject.put("device_network", DeviceInfo.getInstance().getDeviceNetwork());
            jsonObject.put("device_isp", "UNKNOWN");
            jsonObject.put("device_os", DeviceInfo.getInstance().getDeviceOs());
            jsonObject.put("sdk_ver", VeltarexPlatform.getVersion());
            jsonObject.put("app_pack", AppInfo.getInstance().getPackageName());
            jsonObject.put("oaid_ver", VeltarexPlatform.getOaidVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The channel logic repeats getBaseParams exactly; the only difference is the call to
     * getInitDeviceParams at the end. config is its only caller.
     */
    private void getInitBaseParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("json", 1);
        jsonObject.put("platform", 3);
        jsonObject.put("game_id", VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"));

        if (GameInfo.getInstance().isToutiao()) {
            LogUtil.i("======是头条广告包11111");
            try {
                String channel = HumeSDK.getChannel(VeltarexSDK.getInstance().getApplication()); //获取头条渠道，
                if (!TextUtils.isEmpty(channel)) {
                    LogUtil.i("头条渠道:" + channel);
                    if (channel.contains("_")) {
                        String[] channels = channel.split("_");
                        jsonObject.put("channel", channels[0]);
                        jsonObject.put("sub_channel", channels[1]);
                    } else {
                        LogUtil.i("头条渠道没包含_分隔符，并且有值，归类为只包含父渠道，而子渠道不存在");
                        jsonObject.put("channel", channel);
                        jsonObject.put("sub_channel", "");
                    }
                } else {
                    LogUtil.e("头条渠道获取为空");
                    jsonObject.put("channel", GameInfo.getInstance().getChannel());
                    jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
                }
            } catch (Exception e) {
                LogUtil.e("头条渠道获取异常");
                jsonObject.put("channel", GameInfo.getInstance().getChannel());
                jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
            }
        } else {
            LogUtil.i("======不是头条广告包111");
            jsonObject.put("channel", GameInfo.getInstance().getChannel());
            jsonObject.put("sub_channel", GameInfo.getInstance().getSubChannel());
        }

        getInitDeviceParams(jsonObject);
    }

    /**
     * 获取拼接好的参，兼容新增接口，和老接口
     *
     * @param uri        路由
     * @param jsonObject json对象
     * @param methodKey  请求方式键名
     * @return 拼接后的json字符串
     */
    private String getJsonFormat(String uri, JSONObject jsonObject, String methodKey) {
        // Example: uri "/login", fields {"username":"u"} and key "_POST" give
        // {"uri":"/login","_POST":{"username":"u",...}}. The fields stay nested under the key and
        // are not merged into the top level.
        JSONObject json = new JSONObject();

        try {
            json.put("uri", uri);
            json.put(methodKey, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr = json.toString();
        LogUtil.i("uri:" + uri);
        return jsonStr;
    }

    /**
     * 注册
     *
     * @param userName
     */
    public String register(String userName, String passWord, String name, String e_mail, String cardNum, String phone) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
            json.put("password", passWord);
            json.put("name", name);
            json.put("email", e_mail);
            json.put("id_card", cardNum);
            json.put("phone", phone);
            // Base params are added after the user fields, so if a key clashes, the value from
            // getBaseParams is the one sent.
            getBaseParams(json);
            return getJsonFormat(REGISTER, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取发送短信验证码
     *
     * @param userName
     */
    public String getPhoneCode(String userName) {
        JSONObject json = new JSONObject();
        try {
            // send_captcha=1 marks this as the code request. cellphone posts to the same
            // CELL_PHONE path, but with the captcha and account fields instead.
            json.put("send_captcha", 1);
            json.put("username", userName);
            getBaseParams(json);
            return getJsonFormat(CELL_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 登录
     *
     * @param userName 用户名
     * @param passWord 密码
     */
    public String login(String userName, String passWord) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
            json.put("password", passWord);
            getBaseParams(json);
            return getJsonFormat(LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 找回密码
     */
    public String forgetPassword(String userName, String captcha, String step, String newPassword, String smsCode) {
        // Empty or null userName, captcha, smsCode and newPassword are left out instead of being
        // sent as empty strings. step is always put, and type is always "phone", so each stage of
        // the flow sends only the fields it has.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName)) {
                json.put("username", userName);
            }
            json.put("step", step);
            if (!TextUtils.isEmpty(captcha)) {
                json.put("captcha", captcha);
            }
            if (!TextUtils.isEmpty(smsCode)) {
                json.put("code", smsCode);
            }
            json.put("type", "phone");

            if (!TextUtils.isEmpty(newPassword)) {
                json.put("password", newPassword);
            }
            getBaseParams(json);
            return getJsonFormat(GET_PASS, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 绑定手机
     */
    public String bindPhone(String phone, String step, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("step", step);
            // The captcha is sent only when code is non-empty, so a step that merely requests a
            // code carries phone and step alone.
            if (!TextUtils.isEmpty(code)) {
                json.put("captcha", code);
            }
            getBaseParams(json);
            return getJsonFormat(BIND_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 修改密码
     *
     * @param oldPassword
     * @param password
     * @return
     */
    public String changePwd(String oldPassword, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("old_password", oldPassword);
            json.put("password", password);

            getBaseParams(json);
            return getJsonFormat(CHANGE_PASSWORD, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 认证相关
     */
    public String certification(String realName, String idCard) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", realName);
            json.put("id_card", idCard);
            getBaseParams(json);
            return getJsonFormat(CERTIFICATION, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取登录记录
     */
    public String getLoginHistory() {
        JSONObject json = new JSONObject();
        try {
            // Sent under the _GET key. imei reads the same DeviceInfo getter that getBaseParams
            // uses for device_imei, so the value appears twice.
            json.put("imei", DeviceInfo.getInstance().getDeviceImei());
            getBaseParams(json);
            return getJsonFormat(SDK_IMEI, json, GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String cellphone(String user_name, String code, String name, String pwd, String idCard, String phone) {
        JSONObject json = new JSONObject();
        try {
            json.put("captcha", code);
            json.put("username", user_name);
            json.put("name", name);
            json.put("password", pwd);
            json.put("id_card", idCard);
            json.put("phone", phone);
            getBaseParams(json);
            return getJsonFormat(CELL_PHONE, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 支付开关
     */
    public String paySwitch(String amount, String serverId) {
        JSONObject json = new JSONObject();
        try {
            // Amount and server id go out as the strings given; no format or range is checked
            // here.
            json.put("_sid", serverId);
            json.put("amount", amount);
            getBaseParams(json);
            return getJsonFormat(PAY_SWITCH, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 支付下单
     */
    public String pay(String userName, String amount, String extension, String serverId
            , String roleName, String productName, String roleId) {
        // Does not call getBaseParams: platform, channel, sub_channel and game_id are set here,
        // the channel comes straight from GameInfo with no HumeSDK lookup, and no json flag is
        // sent. cp and device_info are read from app meta-data, whereas getOrder takes cp from the
        // current channel.
        JSONObject json = new JSONObject();
        try {
            json.put("_sid", serverId);
            json.put("username", userName);
            json.put("amount", amount);
            json.put("extra", extension);
            json.put("role_name", roleName);
            json.put("role_id", roleId);
            json.put("product", productName);
            json.put("cp", VeltarexSDK.getInstance().getMetaData().get("VELTAREX_CP"));
            json.put("device_info", VeltarexSDK.getInstance().getMetaData().get("VELTAREX_DEVICE_INFO"));
            json.put("mch_app_name", AppInfo.getInstance().getAppName());
            json.put("mch_app_id", AppInfo.getInstance().getPackageName());
            json.put("platform", 3);
            json.put("channel", GameInfo.getInstance().getChannel());
            json.put("sub_channel", GameInfo.getInstance().getSubChannel());
            json.put("game_id", VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID"));
            getDeviceParams(json);
            return getJsonFormat(PAY, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 支付结果查询
     */
    public String payResultQuery(String orderId) {
        try {
            JSONObject json = new JSONObject();
            json.put("order_id", orderId);
            getBaseParams(json);
            // Sent under the _GET key, like getLoginHistory and config.
            return getJsonFormat(PAY_RESULT, json, GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 聚合调起支付
     */
    public String getOrder(String userName, String amount, String extension, String serverId
            , String roleName, String roleId, String productName) {
        JSONObject json = new JSONObject();
        try {
            json.put("_sid", serverId);
            json.put("username", userName);
            json.put("amount", amount);
            json.put("extra", extension);
            json.put("cp", VeltarexSDK.getInstance().getCurrChannel());
            json.put("role_name", roleName);
            json.put("role_id", roleId);
            json.put("product", productName);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_GET_ORDER, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String aggregateLogin(String pushToken, String data, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.put("push_token", pushToken);
            // The data argument must be a JSON object string; otherwise construction throws and ""
            // is returned.
            json.put("data", new JSONObject(data));
            json.put("cp", channel);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same rule as aggregateLogin: data must be a JSON object string or "" is returned. This posts
     * to AGGREGATE_H5LOGIN, with cp taken from the caller.
     */
    public String aggregateH5Login(String pushToken, String data, String cp) {
        JSONObject json = new JSONObject();
        try {
            json.put("push_token", pushToken);
            json.put("data", new JSONObject(data));
            json.put("cp", cp);
            getBaseParams(json);
            return getJsonFormat(AGGREGATE_H5LOGIN, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 通用请求，为任意uri补充基础参数
     */
    public String common(String uri, String params) {
        try {
            // params must be a JSON object string. Base params are added afterwards and replace
            // same-named keys, so params {"platform":1} goes out with platform 3.
            JSONObject jsonObject = new JSONObject(params);
            getBaseParams(jsonObject);
            return getJsonFormat(uri, jsonObject, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * sdk错误上报
     */
    public String putSDKError(String params, String userName) {
        try {
            JSONObject json = new JSONObject();
            // params is stored as a plain string under data and is not parsed, unlike the data
            // argument in aggregateLogin.
            json.put("data", params);
            json.put("username", userName);
            getBaseParams(json);
            return getJsonFormat(SDK_ERROR, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 登录游戏信息后将数据执行回调
     */
    public String sumitData(String userName, String roleName, String roleLevel, String serverId
            , String roleId) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
            // role_level and level both carry roleLevel, so the server receives the same value
            // under two keys.
            json.put("role", roleName);
            json.put("role_level", roleLevel);
            json.put("role_id", roleId);
            json.put("level", roleLevel);
            json.put("_sid", serverId);
            getBaseParams(json);
            return getJsonFormat(ENTER_GAME, json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getH5URL() {
        JSONObject json = new JSONObject();
        try {
            getBaseParams(json);
            // Meta-data get is used here instead of getInt, so the value is appended in its string
            // form; a game id of 100 gives the uri "/game/center/hplay/game_id/100".
            return getJsonFormat(GET_H5 + VeltarexSDK.getInstance().getMetaData().get("LORSADEX_GAME_ID"), json, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public String getOpenRedPackaet(String postData, String userName, String uri) {
        try {
            // postData must be a JSON object string. username is added before the base params, and
            // an empty or null uri falls back to OPEN_RED_PACKAET.
            JSONObject jsonObject = new JSONObject(postData);
            jsonObject.put("username", userName);
            getBaseParams(jsonObject);
            return getJsonFormat(TextUtils.isEmpty(uri) ? OPEN_RED_PACKAET : uri, jsonObject, POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String config(String ver, String payAmount, String payTimes) {

        JSONObject json = new JSONObject();
        try {
            json.put("ver", ver);
            json.put("pay_amount", payAmount);
            json.put("pay_times", payTimes);
            // Uses the init variant, so the IMEI is blank and the carrier is "UNKNOWN" in this
            // request.
            getInitBaseParams(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The string is built outside the try, so a failure midway still returns a request with
        // the fields set so far, not "".
        return getJsonFormat(CONFIG_URI, json, GET);
    }

    public String device_active(int gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", gameId);
            getBaseParams(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in config, the wrapping happens after the try, so an error while adding base params
        // still yields a request string.
        return getJsonFormat(DEVICE_ACTIVE_URI, json, POST);
    }
}
