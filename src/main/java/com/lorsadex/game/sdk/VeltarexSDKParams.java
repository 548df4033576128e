/*
 * Holds string configuration values in a HashMap and converts them on each read: every typed
 * getter goes through getString and parses the raw text with the matching wrapper parse method. A
 * missing key gives false for getBoolean, -1 for getInt and null for the other numeric getters,
 * while numeric text that does not parse throws NumberFormatException. The map constructor copies
 * entries one by one through put.
 */
package com.lorsadex.game.sdk;

import java.util.HashMap;
import java.util.Map;

public class VeltarexSDKParams {

    private Map<String, String> configs;

    public VeltarexSDKParams() {
        configs = new HashMap<>();
    }

    public VeltarexSDKParams(Map<String, String> params) {
        this();

        if (null != params) {
            for (String key : params.keySet()) {
                put(key, params.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String str = getString(key);
        // Absent keys and any text other than "true" (case ignored) both yield false, so the two
        // cases can't be told apart.
        if (str == null)
            return false;
        return Boolean.parseBoolean(str);
    }

    public Byte getByte(String key) {
        String str = getString(key);
        if (str == null)
            return null;
        return Byte.parseByte(str);
    }

    public Double getDouble(String key) {
        String str = getString(key);
        if (str == null)
            return null;
        return Double.parseDouble(str);
    }

    public Float getFloat(String key) {
        String str = getString(key);
        if (str == null)
            return null;
        return Float.parseFloat(str);
    }

    public int getInt(String key) {
        String str = getString(key);
        // A stored "-1" and a missing key return the same value.
        if (str == null)
            return -1;
        return Integer.parseInt(str);
    }

    public Long getLong(String key) {
        String str = getString(key);
        if (str == null)
            return null;
        return Long.parseLong(str);
    }

    public Short getShort(String key) {
        String str = getString(key);
        if (str == null)
            return null;
        return Short.parseShort(str);
    }

    public String getString(String key) {
        String value = null;
        // A key mapped to null also returns null, just like a missing key.
        if (configs.containsKey(key))
            value = configs.get(key);
        return value;
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Line order follows HashMap iteration, not insertion order.
        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return sb.toString();
    }
}
