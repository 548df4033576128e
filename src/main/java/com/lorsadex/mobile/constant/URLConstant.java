package com.lorsadex.mobile.constant;

/**
 * API roots. Each ends with "/" because pages and routes are appended without a leading slash.
 */
public class URLConstant {
    /** 主域名 */
    public static final String MAIN_URL = "http://localhost:9066/";
    /** Standby domain, the fallback root after repeated config failures. */
    public static final String STANDBY_URL = "http://127.0.0.1:9066/";
    /** Current root; replaced by the saved "base_url" or a backup domain at run time. */
    public static String BASE_URL = MAIN_URL;
}
