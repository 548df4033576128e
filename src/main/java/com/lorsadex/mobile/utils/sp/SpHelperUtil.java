package com.lorsadex.mobile.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Local key/value storage: one private SharedPreferences file shared by every caller, whatever
 * context it passes. Each getter also accepts a value stored with another type (for example
 * "bind_phone_time" is put as a long and read back as a String) by converting it; a value that
 * cannot be converted gives the default.
 */
public class SpHelperUtil {

    private static final String SP_NAME = "veltarex_sdk_sp";
    /** JSON object account -> stored password, see addHistory. */
    private static final String KEY_HISTORY = "veltarex_login_history";
    /** Failed domains; nothing in the SDK records them yet. */
    private static final String KEY_FAIL_DOMAIN = "fail_domain";

    private static SpHelperUtil sInstance;

    private Context mContext;
    private SharedPreferences mSp;

    private SpHelperUtil(Context context) {
        mContext = context;
    }

    /**
     * The context is only needed once; later calls may pass null.
     */
    public static synchronized SpHelperUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpHelperUtil(appContext(context));
        } else if (sInstance.mContext == null) {
            sInstance.mContext = appContext(context);
        }
        return sInstance;
    }

    private static Context appContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private synchronized SharedPreferences sp() {
        if (mSp == null) {
            if (mContext == null) {
                // Not given a context yet: fall back to the SDK's application.
                mContext = appContext(VeltarexSDK.getInstance().getApplication());
            }
            if (mContext != null) {
                mSp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return mSp;
    }

    private static Object raw(SharedPreferences sp, String key) {
        return sp.getAll().get(key);
    }

    public String get(String key, String def) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return def;
        }
        try {
            return sp.getString(key, def);
        } catch (ClassCastException e) {
            Object value = raw(sp, key);
            return value == null ? def : String.valueOf(value);
        }
    }

    public boolean get(String key, boolean def) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return def;
        }
        try {
            return sp.getBoolean(key, def);
        } catch (ClassCastException e) {
            Object value = raw(sp, key);
            if (value instanceof String) {
                String s = ((String) value).trim();
                if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                    return true;
                }
                if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                    return false;
                }
            } else if (value instanceof Integer || value instanceof Long) {
                return ((Number) value).longValue() != 0;
            }
            return def;
        }
    }

    public int get(String key, int def) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return def;
        }
        try {
            return sp.getInt(key, def);
        } catch (ClassCastException e) {
            Object value = raw(sp, key);
            if (value instanceof Number) {
                long l = ((Number) value).longValue();
                return (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) ? def : (int) l;
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt(((String) value).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            return def;
        }
    }

    public long get(String key, long def) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return def;
        }
        try {
            return sp.getLong(key, def);
        } catch (ClassCastException e) {
            Object value = raw(sp, key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String) {
                try {
                    return Long.parseLong(((String) value).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            return def;
        }
    }

    /**
     * A null value removes the key, so the next get returns its default.
     */
    public void put(String key, String value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return;
        }
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public void put(String key, boolean value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Saves or replaces the login history entry of an account; an empty account is skipped.
     */
    public synchronized void addHistory(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        try {
            JSONObject json = readHistory();
            json.put(account, password == null ? "" : password);
            put(KEY_HISTORY, json.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Login history, account -> stored password. Never null.
     */
    public synchronized HashMap<String, String> getHistory() {
        HashMap<String, String> history = new HashMap<>();
        JSONObject json = readHistory();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String account = keys.next();
            history.put(account, json.optString(account, ""));
        }
        return history;
    }

    private JSONObject readHistory() {
        String stored = get(KEY_HISTORY, "");
        if (!TextUtils.isEmpty(stored)) {
            try {
                return new JSONObject(stored);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * Domains recorded as failed, or "" when none.
     */
    public String getFailDomain() {
        return get(KEY_FAIL_DOMAIN, "");
    }
}
