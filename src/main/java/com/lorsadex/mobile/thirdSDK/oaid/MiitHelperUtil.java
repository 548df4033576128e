package com.lorsadex.mobile.thirdSDK.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.task.IdLoader;
import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * Gets the MSA device ids (OAID, VAID, AAID; library 1.0.13, initialised by JLibrary.InitEntry in
 * attachBaseContext) and stores them under "OAID", "VAID" and "AAID", where DeviceInfo reads
 * them. Runs in Application.onCreate before VeltarexSDK has the application, so it uses the
 * context passed in. An empty id does not overwrite one stored earlier. Never throws.
 */
public class MiitHelperUtil {

    private MiitHelperUtil() {
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        // The application context is used so the listener never holds an activity. ctx is the
        // fallback when it is null.
        final Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        try {
            new IdLoader(context, new SupplierListener() {
                @Override
                public void OnSupport(boolean isSupport, InnerIdSupplier supplier) {
                    // On an unsupported device nothing is written, and ids stored earlier remain.
                    if (!isSupport || supplier == null) {
                        LogUtil.i("device ids not supported");
                        return;
                    }
                    try {
                        // The saves run in order. If one getter throws, the ids after it are not
                        // saved in this run.
                        save(context, "OAID", supplier.getOAID());
                        save(context, "VAID", supplier.getVAID());
                        save(context, "AAID", supplier.getAAID());
                    } catch (Throwable e) {
                        LogUtil.e("read device ids failed: " + e);
                    } finally {
                        // The supplier is shut down even when reading an id failed.
                        supplier.shutDown();
                    }
                }
            }).load();
        } catch (Throwable e) {
            // Catches failures of the id library itself, such as missing classes or native code.
            LogUtil.e("device id library failed: " + e);
        }
    }

    private static void save(Context context, String key, String value) {
        // An empty id is skipped, so it never overwrites one stored earlier.
        if (!TextUtils.isEmpty(value)) {
            SpHelperUtil.getInstance(context).put(key, value);
        }
    }
}
