/*
 * Gathers device identifiers and descriptions: manufacturer and model, OS release, carrier and
 * network type, VAID, AAID and OAID values kept in the SpHelperUtil store, an IMEI-style ID and a
 * composite unique ID. Most getters cache their first non-empty result in a field, so an empty
 * result is looked up again on the next call. Carrier and network type are fetched anew each time.
 * getDeviceImei leans on getDeviceOaid on Android 10 and later.
 */
package com.lorsadex.mobile.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.NetUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String deviceModel;
    private String deviceVaid;
    private String deviceAaid;
    private String deviceOaid;
    private String deviceImei;
    private String deviceOs;
    private String deviceNetwork;
    private String deviceIsp;
    private String phone;
    private Uri SMS_INBOX = Uri.parse("content://sms/");

    private static DeviceInfo deviceInfo;

    //安卓获取唯一ID
    public static String getAndroidId(Context context) {
        // The same lookup is retried once if the first throws and again if it yields an empty
        // value. An exception from the retry reaches the caller, and the result may still be empty
        // or null.
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    public void init() {

    }

    /**
     * 获取设备型号
     */
    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            // For a manufacturer "Acme" and model "X1" this yields "Acme/!/X1".
            deviceModel = Build.MANUFACTURER + "/!/" + Build.MODEL;
        }
        return deviceModel;
    }

    /**
     * 获取Vaid
     */
    public String getDeviceVaid() {
        if (TextUtils.isEmpty(deviceVaid)) {
            // An empty stored value is not cached, so each call reads the store again until a
            // value appears.
            deviceVaid = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("VAID", "");
        }
        return deviceVaid;
    }

    /**
     * 获取Aaid
     */
    public String getDeviceAaid() {
        if (TextUtils.isEmpty(deviceAaid)) {
            deviceAaid = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("AAID", "");
        }
        return deviceAaid;
    }

    /**
     * 获取Oaid
     */
    public String getDeviceOaid() {
        if (TextUtils.isEmpty(deviceOaid)) {
            deviceOaid = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("OAID", "");
        }
        return deviceOaid;
    }

    /**
     * 获取IMEI
     */
    @SuppressLint("MissingPermission")
    public String getDeviceImei() {
        LogUtil.i("获取设备id========================");
        // Resolution order: the cached field, then the value stored under "imei", then the OAID on
        // Android 10 and later or TelephonyManager.getDeviceId below that. A stored value always
        // wins over a fresh lookup, and on Android 10 and later an empty OAID leaves the result
        // empty.
        if (TextUtils.isEmpty(deviceImei)) {
            try {
                String imei = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("imei", "");
                if (TextUtils.isEmpty(imei)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        deviceImei = DeviceInfo.getInstance().getDeviceOaid();
                    } else {
                        TelephonyManager tm = (TelephonyManager) VeltarexSDK.getInstance().getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        deviceImei = tm.getDeviceId();
                    }
                } else {
                    deviceImei = imei;
                }
                // Non-empty results are written back under "imei" so later runs reuse them. A null
                // from getDeviceId becomes "", so this method never returns null. Any exception,
                // such as a SecurityException without phone permission, also yields "".
                if (!TextUtils.isEmpty(deviceImei)) {
                    SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("imei", deviceImei);
                } else {
                    deviceImei = "";
                }
            } catch (Exception e) {
                deviceImei = "";
            }
        }
        return deviceImei;
    }

    /**
     * 获取运营商
     */
    public String getDeviceIsp() {
        return NetUtils.getCurrentCarrierType();
    }

    /**
     * 获取系统版本号
     */
    public String getDeviceOs() {
        if (TextUtils.isEmpty(deviceOs)) {
            deviceOs = Build.VERSION.RELEASE;
        }
        return deviceOs;
    }

    /**
     * 获取网络类型
     */
    public String getDeviceNetwork() {
        return NetUtils.getNetworkType();
    }


    /**
     * 获取手机号
     */
    public String getPhone() {
        return phone;
    }

    public String getUniqueID() {
        String uniqueID = null;
        try {
            String android_id = getAndroidId(VeltarexSDK.getInstance().getContext());
            // With the model above and an Android ID of abc this gives "Acme/!/X1_abc". A null
            // Android ID is joined as the text "null", and null is returned only when an exception
            // is thrown.
            uniqueID = getDeviceModel() + "_" + android_id;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return uniqueID;
    }
}
