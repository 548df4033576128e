/*
 * Stand-in for com.bun.miitmdid.task.IdLoader of the MSA device-id library (1.0.13), which is not
 * available here. The real loader runs the native IdLoadTask against the vendor's id service;
 * this one does not touch IdLoadTask (its bodies are native) and reports, on the calling thread,
 * a supported device whose OAID, VAID and AAID are random UUIDs made once per installation and
 * kept in the private preferences file "msa_standin_ids", like ids that stay until the app data
 * is cleared. UDID is not provided ("").
 */
package com.bun.miitmdid.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

import java.util.UUID;

public class IdLoader {
    private static final String PREFS = "msa_standin_ids";

    private final Context context;
    private final SupplierListener listener;

    public IdLoader(Context context, SupplierListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads the ids and hands the result to the listener.
     */
    public void load() {
        IdResult result = new IdResult(new StandInSupplier(context));
        if (listener != null) {
            listener.OnSupport(result.supplier.isSupported(), result.supplier);
        }
    }

    /**
     * Result of one load.
     */
    public static class IdResult {
        final InnerIdSupplier supplier;

        IdResult(InnerIdSupplier supplier) {
            this.supplier = supplier;
        }
    }

    private static final class StandInSupplier implements InnerIdSupplier {
        private final SharedPreferences prefs;

        StandInSupplier(Context context) {
            this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private synchronized String id(String key) {
            String value = prefs.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                prefs.edit().putString(key, value).commit();
            }
            return value;
        }

        @Override
        public void shutDown() {
        }

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String getAAID() {
            return id("aaid");
        }

        @Override
        public String getVAID() {
            return id("vaid");
        }

        @Override
        public String getOAID() {
            return id("oaid");
        }

        @Override
        public String getUDID() {
            return "";
        }

        @Override
        public void a(SupplierListener listener) {
            if (listener != null) {
                listener.OnSupport(isSupported(), this);
            }
        }
    }
}
