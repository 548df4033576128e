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
 * context it passes.
 */
public class SpHelperUtil {

    /**
     * Every caller shares this one file name, so renaming it leaves all earlier values behind
     * unread.
     */
    private static final String SP_NAME = "veltarex_sdk_sp";
    /** JSON object account -> stored password, see addHistory. */
    private static final String KEY_HISTORY = "veltarex_login_history";
    /** Failed domains; nothing in the SDK records them yet. */
    private static final String KEY_FAIL_DOMAIN = "fail_domain";

    /**
     * One instance per process; all gets and puts go through it.
     */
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
        // The first call creates the instance. If that call passed null, a later non-null context
        // fills the gap, and so may sp().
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
        // The application context is kept rather than the caller's, so no activity is held by the
        // singleton. When getApplicationContext gives null, the passed context is used as it is.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /**
     * The file is opened once a context is known and then kept. It stays null while neither a
     * context nor the SDK's application is available.
     */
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

    /**
     * A value stored as another type (the long "bind_phone_time") is read as its text.
     */
    public String get(String key, String def) {
        try {
            return sp().getString(key, def);
        } catch (ClassCastException e) {
            // getString throws on a value stored as another type. The raw value is then turned
            // into text instead: a stored long 1 reads as "1".
            return String.valueOf(sp().getAll().get(key));
        }
    }

    public boolean get(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public int get(String key, int def) {
        return sp().getInt(key, def);
    }

    public long get(String key, long def) {
        return sp().getLong(key, def);
    }

    /**
     * A null value removes the key, so the next get returns its default.
     */
    public void put(String key, String value) {
        // apply writes to disk in the background, but later gets on the same preferences already
        // see the new value.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * Saves or replaces the login history entry of an account; an empty account is skipped.
     */
    public synchronized void addHistory(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        try {
            // The read, change and write happen under the instance lock, so two concurrent
            // addHistory calls cannot drop each other's account.
            JSONObject json = readHistory();
            // A null password is stored as "", because JSONObject.put with null would remove the
            // account instead of keeping it.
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
        // Empty or unparseable text gives an empty object, so the next addHistory replaces an
        // unreadable history.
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
