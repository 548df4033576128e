/*
 * Stand-in for the "350" channel SDK's user plugin (sign-in adapter), which is not available here.
 * Named as plugin type 1 in assets/veltarex_plugin_config.xml and used on the login_swift "0"
 * path. It signs in at once, without a UI, as this installation's channel user (an id made once
 * and kept in the private preferences file "standin_channel") and hands the SDK what a channel
 * would: init success as VeltarexSDK.onResult(1, ...), and a login as
 * VeltarexSDK.onLoginResult(json) with {"uid","token","channel"}. It handles no operation
 * itself (isSupportMethod is always false), so the SDK keeps its own exit dialog.
 */
package standin.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexUser;
import com.lorsadex.game.sdk.VeltarexUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ChannelUser implements VeltarexUser {
    private static final String TAG = "standin";
    private static final String PREFS = "standin_channel";

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void init() {
        // The SDK's own init result (onResult 1) is sent only on the own-SDK path; on this path
        // the channel reports it, as a channel SDK's init callback would.
        Log.i(TAG, "channel user plugin ready");
        VeltarexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VeltarexSDK.getInstance().onResult(1, "init success");
            }
        });
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void argeePrivacy() {
    }

    @Override
    public void login() {
        final String result;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", channelUid());
            json.put("token", UUID.randomUUID().toString().replace("-", ""));
            json.put("channel", VeltarexSDK.getInstance().getCurrChannel());
            result = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "channel login data", e);
            return;
        }
        Log.i(TAG, "channel login " + result);
        VeltarexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VeltarexSDK.getInstance().onLoginResult(result);
            }
        });
    }

    @Override
    public void loginCustom(String customString) {
        login();
    }

    @Override
    public void switchLogin() {
        logout();
        login();
    }

    @Override
    public void logout() {
        VeltarexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VeltarexSDK.getInstance().onLogout();
            }
        });
    }

    @Override
    public void exit() {
        VeltarexSDK.getInstance().onExitResult(true);
    }

    @Override
    public void submitExtraData(VeltarexUserExtraData extraData) {
        Log.i(TAG, "channel extra data " + extraData);
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void queryAntiAddiction() {
    }

    private String channelUid() {
        Context context = VeltarexSDK.getInstance().getApplication();
        if (context == null) {
            context = VeltarexSDK.getInstance().getContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = "cu" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}
