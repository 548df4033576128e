package com.lorsadex.mobile.utils.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorsadex.mobile.utils.LogUtil;

/**
 * One shared Gson; field names are the JSON keys and @SerializedName is honoured.
 */
public class GsonUtil {
    private static volatile GsonUtil instance;
    /**
     * Gson can be shared between threads, so one instance serves every caller.
     */
    private final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        if (instance == null) {
            synchronized (GsonUtil.class) {
                if (instance == null) {
                    instance = new GsonUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for null, empty or malformed input instead of throwing.
     */
    public <T> T toModel(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            // Malformed JSON throws JsonSyntaxException, which is caught below. The JSON literal
            // null yields null without throwing.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("GsonUtil toModel " + clazz.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public String toJson(Object obj) {
        // A null obj gives the string "null".
        return gson.toJson(obj);
    }
}
