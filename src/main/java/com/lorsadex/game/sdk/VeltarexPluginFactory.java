package com.lorsadex.game.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.lorsadex.mobile.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the developer config assets/veltarex_plugin_config.xml (plugin classes and SDK params;
 * the format is described in that file) and creates the channel plugins.
 * Lazy singleton without synchronization; used from the main thread.
 */
public class VeltarexPluginFactory {
    private static final String CONFIG_FILE = "veltarex_plugin_config.xml";

    private static VeltarexPluginFactory instance;

    /**
     * Plugin type to class name, from the last successful load.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();
    /**
     * SDK params from the last successful load; null until then (the "not configured" state).
     */
    private Map<String, String> sdkParams;

    public static VeltarexPluginFactory getInstance() {
        if (instance == null) {
            instance = new VeltarexPluginFactory();
        }
        return instance;
    }

    private VeltarexPluginFactory() {
    }

    /**
     * Parses the plugin config from assets, replacing what an earlier load kept. A missing file
     * clears that state and throws FileNotFoundException; any other read or parse error is
     * logged and keeps the earlier state.
     */
    public void loadPluginInfo(Context context) throws FileNotFoundException {
        InputStream in;
        try {
            in = context.getAssets().open(CONFIG_FILE);
        } catch (FileNotFoundException e) {
            // No config: nothing from an earlier load is kept.
            supportedPlugins = new HashMap<Integer, String>();
            sdkParams = null;
            throw e;
        } catch (IOException e) {
            // Other open errors return without throwing and keep the earlier load's state, so the
            // caller cannot tell this apart from success.
            LogUtil.e("open " + CONFIG_FILE + " failed: " + e.getMessage());
            return;
        }

        // Parse into fresh maps and swap them in only after the whole file was read, so a parse
        // error never leaves half a config.
        Map<Integer, String> plugins = new HashMap<Integer, String>();
        Map<String, String> params = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("plugin".equals(tag)) {
                        String type = parser.getAttributeValue(null, "type");
                        String name = parser.getAttributeValue(null, "name");
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name)) {
                            // A non-numeric type throws NumberFormatException, which the catch
                            // below turns into a failed load; a repeated type keeps the last class
                            // name.
                            plugins.put(Integer.parseInt(type.trim()), name.trim());
                        }
                    } else if ("param".equals(tag)) {
                        String name = parser.getAttributeValue(null, "name");
                        String value = parser.getAttributeValue(null, "value");
                        if (!TextUtils.isEmpty(name)) {
                            // A param with no value maps to ""; a repeated name keeps the last
                            // value. Names and values are not trimmed, unlike plugin attributes.
                            params.put(name, value == null ? "" : value);
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("parse " + CONFIG_FILE + " failed: " + e.getMessage());
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Only reached when parsing finished; both maps are replaced together.
        supportedPlugins = plugins;
        sdkParams = params;
        LogUtil.i("plugin config loaded: " + plugins.size() + " plugins, " + params.size() + " params");
    }

    /**
     * The SDK params of the plugin config; null when the config could not be loaded.
     */
    public VeltarexSDKParams getSDKParams(Context context) {
        // Null both before any successful load and after a missing file, so callers must check for
        // it.
        if (sdkParams == null) {
            return null;
        }
        return new VeltarexSDKParams(sdkParams);
    }

    /**
     * A copy of the application's manifest meta-data; never null (an empty Bundle when there is
     * none or it cannot be read).
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // A copy, so callers may change the returned Bundle without touching the
                // PackageManager's metaData.
                return new Bundle(appInfo.metaData);
            }
        } catch (Exception e) {
            LogUtil.e("read meta-data failed: " + e.getMessage());
        }
        return new Bundle();
    }

    /**
     * Creates the plugin configured for the type (VeltarexUser.PLUGIN_TYPE or
     * VeltarexPay.PLUGIN_TYPE) through its public no-argument constructor; the plugin takes its
     * context and params from VeltarexSDK. Null when none is configured or it cannot be created.
     */
    public VeltarexPlugin initPlugin(int type) {
        String name = supportedPlugins.get(type);
        if (TextUtils.isEmpty(name)) {
            LogUtil.w("no plugin configured for type " + type);
            return null;
        }
        try {
            // Class.newInstance needs a public no-argument constructor; a class that is not a
            // VeltarexPlugin fails the cast, and that or any error here returns null.
            return (VeltarexPlugin) Class.forName(name).newInstance();
        } catch (Throwable e) {
            LogUtil.e("create plugin " + name + " failed: " + e);
            return null;
        }
    }
}
