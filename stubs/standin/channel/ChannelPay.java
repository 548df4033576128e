/*
 * Stand-in for the "350" channel SDK's pay plugin (billing adapter), which is not available here.
 * Named as plugin type 2 in assets/veltarex_plugin_config.xml and used on the login_swift "0"
 * path, after the server created the channel order. It takes no payment: it answers unpaid by
 * reporting a cancelled payment (VeltarexSDK.onResult(33, "pay cancel")), so the order stays
 * unpaid on the server. It handles no operation itself (isSupportMethod is always false).
 */
package standin.channel;

import android.util.Log;

import com.lorsadex.game.sdk.VeltarexPay;
import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexSDK;

public class ChannelPay implements VeltarexPay {
    private static final String TAG = "standin";

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(VeltarexPayParams params) {
        Log.i(TAG, "channel pay for order " + (params == null ? null : params.getOrderID()) + ": unpaid");
        VeltarexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VeltarexSDK.getInstance().onResult(33, "pay cancel");
            }
        });
    }
}
