/*
 * Models a remote configuration response: ConfigBean wraps one Config object, which carries
 * switches, URLs, texts and customer-service details. Almost every value, switches included, is a
 * string, and only channel_callback is a boolean. The SerializedName annotation shows the object
 * is filled by Gson, which maps JSON keys to field names, so the accessor names, which mix
 * underscores and camel case, do not affect parsing. ConfigBean.toString delegates to
 * Config.toString, which prints only some of the fields.
 */
package com.lorsadex.mobile.model;

import com.google.gson.annotations.SerializedName;

public class ConfigBean extends BaseBean {
    /**
     * Null when the response had no config object, so check getConfig before reading any value.
     */
    private Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // The text comes from Config.toString, so it reads "config=null" when no Config was set.
        return "ConfigBean{" +
                "config=" + config +
                '}';
    }

    /**
     * As a static nested class with an implicit no-argument constructor, Gson builds it through
     * that constructor, so the field initialisers run and keys absent from the JSON keep the
     * defaults below.
     */
    public static class Config {
        /**
         * Fields initialised to "" read as empty when their key is missing, while the others, such
         * as backup_app_url, read as null, so code testing them must handle both.
         */
        private String adult_verify = "";//是否开启成人验证
        private String backup_app_url;//备用app下载地址
        private String bind_cellphone = "";//是否开启绑定手机助手
        /**
         * The frequency and reward values are plain strings; nothing in this class parses or
         * checks them.
         */
        private String bind_cellphone_frequency;//绑定手机每日弹窗时间
        private String bind_cellphone_money;//绑定手机赠送元宝
        private String buoy;//浮标等级
        private String login_swift;//登录弹窗时间
        private String examining;//审核标画面
        private String gm_url = "";//游戏客服网址
        private String gm_qq = "";
        private String gm_phone = "";
        private String game_url = "";//游戏地址
        private String customer_list;//游戏客服列表
        /**
         * The only boolean here; a missing key leaves it false.
         */
        private boolean channel_callback;//登录开启回调
        private String gm_qq_group_key;
        /**
         * Switches like this one are strings, so the code that reads them decides which values
         * mean on or off.
         */
        private String protocol_switch;//协议登录开关
        /**
         * The JSON key is "native", a reserved word in Java, so the annotation maps it onto
         * isnative. The field can be renamed without changing parsing while the annotation stays;
         * without it the value would not be read.
         */
        @SerializedName("native")
        private String isnative = "";//游戏内置开关
        private String download_url;//分享下载链接
        private String notice;//公告
        /**
         * update_switch, update_content, update_url and update_imei all default to null, so an
         * absent update key reads as null rather than empty.
         */
        private String update_switch;//是否开启游戏更新检测
        private String update_content;//更新弹窗提示语
        private String update_url;//更新下载链接
        /**
         * Held as a single string; this class does not split or check it.
         */
        private String update_imei;//更新需要过滤的imei
        private String force_adult_verify;//强制实名认证弹窗
        private String wechat_appid;//微信跳转参数
        private String wechat_mp;//解绑时是否跳转微信公众号
        private String wechat_mp_img;//微信公众号图片
        private String guide_url;//引导页Url
        private String register_method;//注册方式
        private String icon_url;//图标链接地址
        /**
         * The protocol URLs default to null, unlike gm_url and game_url, which start as "".
         */
        private String user_protocol_url;//用户协议链接
        private String privacy_protocol_url;//隐私协议链接
        private String red_bag_url;//小程序领红包地址
        /**
         * Both durations are strings with no unit given here, and callers parse them.
         */
        private String kid_online_time;//青少年在线时长
        private String kid_ban_time;//登录拦截时长


        public String getAdult_verify() {
            return adult_verify;
        }

        public void setAdult_verify(String adult_verify) {
            this.adult_verify = adult_verify;
        }

        public String getBackup_app_url() {
            return backup_app_url;
        }

        public void setBackup_app_url(String backup_app_url) {
            this.backup_app_url = backup_app_url;
        }

        public String getBind_cellphone() {
            return bind_cellphone;
        }

        public void setBind_cellphone(String bind_cellphone) {
            this.bind_cellphone = bind_cellphone;
        }

        public String getBuoy() {
            return buoy;
        }

        public void setBuoy(String buoy) {
            this.buoy = buoy;
        }

        public String getExamining() {
            return examining;
        }

        public void setExamining(String examining) {
            this.examining = examining;
        }

        public String getGm_url() {
            return gm_url;
        }

        public void setGm_url(String gm_url) {
            this.gm_url = gm_url;
        }

        public String getGm_qq() {
            return gm_qq;
        }

        public void setGm_qq(String gm_qq) {
            this.gm_qq = gm_qq;
        }

        public String getGm_phone() {
            return gm_phone;
        }

        public void setGm_phone(String gm_phone) {
            this.gm_phone = gm_phone;
        }

        public String getGame_url() {
            return game_url;
        }

        public void setGame_url(String game_url) {
            this.game_url = game_url;
        }

        public String getCustomer_list() {
            return customer_list;
        }

        public void setCustomer_list(String customer_list) {
            this.customer_list = customer_list;
        }

        public boolean getChannelCallback() {
            return channel_callback;
        }

        public void setChannelCallback(boolean channel_callback) {
            this.channel_callback = channel_callback;
        }

        /**
         * Returns the value parsed from the "native" key, which is "" rather than null when that
         * key is absent.
         */
        public String getNative() {
            return isnative;
        }

        public void setNative(String isnative) {
            this.isnative = isnative;
        }

        public String getGm_qq_group_key() {
            return gm_qq_group_key;
        }

        public void setGm_qq_group_key(String gm_qq_group_key) {
            this.gm_qq_group_key = gm_qq_group_key;
        }

        public String getProtocol_switch() {
            return protocol_switch;
        }

        public void setProtocol_switch(String protocol_switch) {
            this.protocol_switch = protocol_switch;
        }

        /**
         * Accessors for several fields drop the underscores, such as getDownloadUrl for
         * download_url, while some setters keep them, such as setBind_cellphone_frequency; Gson
         * ignores these names.
         */
        public String getDownloadUrl() {
            return download_url;
        }

        public void setDownloadUrl(String download_url) {
            this.download_url = download_url;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getUpdateSwitch() {
            return update_switch;
        }

        public void setUpdateSwitch(String update_switch) {
            this.update_switch = update_switch;
        }

        public String getUpdateContent() {
            return update_content;
        }

        public void setUpdateContent(String update_content) {
            this.update_content = update_content;
        }

        public String getUpdateUrl() {
            return update_url;
        }

        public void setUpdateUrl(String update_url) {
            this.update_url = update_url;
        }

        public String getUpdateImei() {
            return update_imei;
        }

        public void setUpdateImei(String update_imei) {
            this.update_imei = update_imei;
        }

        public String getForceAdultVerify() {
            return force_adult_verify;
        }

        public void setForceAdultVerify(String force_adult_verify) {
            this.force_adult_verify = force_adult_verify;
        }

        public String getWechat_appid() {
            return wechat_appid;
        }

        public void setWechat_appid(String wechat_appid) {
            this.wechat_appid = wechat_appid;
        }

        /**
         * getWechatMp pairs with setWechat_mp, and getWechatMpImg with setWechat_mp_img, so search
         * both spellings when renaming.
         */
        public String getWechatMp() {
            return wechat_mp;
        }

        public void setWechat_mp(String wechat_mp) {
            this.wechat_mp = wechat_mp;
        }

        public String getWechatMpImg() {
            return wechat_mp_img;
        }

        public void setWechat_mp_img(String wechat_mp_img) {
            this.wechat_mp_img = wechat_mp_img;
        }

        public String getLogin_swift() {
            return login_swift;
        }

        public void setLogin_swift(String login_swift) {
            this.login_swift = login_swift;
        }

        public String getGuide_url() {
            return guide_url;
        }

        public void setGuide_url(String guide_url) {
            this.guide_url = guide_url;
        }

        public String getRegisterMethod() {
            return register_method;
        }

        public void setRegisterMethod(String register_method) {
            this.register_method = register_method;
        }

        public String getBindCellphoneFrequency() {
            return bind_cellphone_frequency;
        }

        public void setBind_cellphone_frequency(String bind_cellphone_frequency) {
            this.bind_cellphone_frequency = bind_cellphone_frequency;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getBindCellphoneMoney() {
            return bind_cellphone_money;
        }

        public void setBind_cellphone_money(String bind_cellphone_money) {
            this.bind_cellphone_money = bind_cellphone_money;
        }

        public String getUserProtocolUrl() {
            return user_protocol_url;
        }

        public void setUserProtocolUrl(String user_protocol_url) {
            this.user_protocol_url = user_protocol_url;
        }

        public String getPrivacyProtocolUrl() {
            return privacy_protocol_url;
        }

        public void setPrivacyProtocolUrl(String privacy_protocol_url) {
            this.privacy_protocol_url = privacy_protocol_url;
        }

        public String getRedBagUrl() {
            return red_bag_url;
        }

        public void setRed_bag_url(String red_bag_url) {
            this.red_bag_url = red_bag_url;
        }

        public String getKid_ban_time() {
            return kid_ban_time;
        }

        public void setKid_ban_time(String kid_ban_time) {
            this.kid_ban_time = kid_ban_time;
        }

        public String getKid_online_time() {
            return kid_online_time;
        }

        public void setKid_online_time(String kid_online_time) {
            this.kid_online_time = kid_online_time;
        }

        @Override
        public String toString() {
            // Prints only login_swift, buoy, examining, the three gm fields and game_url; the last
            // four are quoted and the first three are not. URLs, switches and all other fields do
            // not appear in logs built from this.
            return "Config{" +
                    "login_swift=" + login_swift +
                    ", buoy=" + buoy +
                    ", examining=" + examining +
                    ", gm_url='" + gm_url + '\'' +
                    ", gm_qq='" + gm_qq + '\'' +
                    ", gm_phone='" + gm_phone + '\'' +
                    ", game_url='" + game_url + '\'' +
                    '}';
        }
    }
}
