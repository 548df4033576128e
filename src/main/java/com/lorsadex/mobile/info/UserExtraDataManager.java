/*
 * Keeps a single VeltarexUserExtraData record in the SpHelperUtil store as JSON under the key
 * "user_extra_data". saveUserExtraData serialises the record and overwrites the stored one, and
 * getVeltarexUserExtraData parses it back. The one shared manager is created lazily by getInstance
 * with double-checked locking.
 */
package com.lorsadex.mobile.info;

import android.content.Context;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

public class UserExtraDataManager {

    private static UserExtraDataManager sInstance;

    public static UserExtraDataManager getInstance() {
        if (sInstance == null) {
            synchronized (UserExtraDataManager.class) {
                if (sInstance == null) {
                    sInstance = new UserExtraDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取本地保存的角色信息
     *
     * @return 角色信息
     */
    public VeltarexUserExtraData getVeltarexUserExtraData() {
        // Returns null when nothing has been saved. A non-empty value is parsed straight into
        // VeltarexUserExtraData.
        Context context = VeltarexSDK.getInstance().getApplication();
        String datastr = SpHelperUtil.getInstance(context).get("user_extra_data", "");
        if (!TextUtils.isEmpty(datastr)) {
            return GsonUtil.getInstance().toModel(datastr, VeltarexUserExtraData.class);
        }
        return null;
    }

    /**
     * 上报的参数保存在本地文件
     *
     * @param userExtraData 角色信息
     */
    public void saveUserExtraData(VeltarexUserExtraData userExtraData) {
        // Each save replaces the previous record entirely, so fields left unset in the new object
        // are lost rather than merged. The full JSON is written to the log before it is stored.
        String userExtraDataJson = GsonUtil.getInstance().toJson(userExtraData);
        LogUtil.i("saveUserExtraData :" + userExtraDataJson);
        Context context = VeltarexSDK.getInstance().getApplication();
        SpHelperUtil.getInstance(context).put("user_extra_data", userExtraDataJson);
    }

}
