/*
 * Stand-in for com.bytedance.hume.readapk.HumeSDK (the Toutiao/ByteDance channel reader), which is
 * not available here. The real one reads the channel written into the installed APK's signing
 * block; there is no such APK here, so no channel is found and "" is returned (callers then use
 * GameInfo's values).
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    private HumeSDK() {
    }

    /**
     * The channel embedded in the APK ("parent_sub" or "parent"), or "" when there is none.
     */
    public static String getChannel(Context context) {
        return "";
    }
}
