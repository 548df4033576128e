/*
 * Task forms run a caller-supplied IdoInBackground; String forms send url and data directly, and
 * responseClass selects the success bean.
 */
package com.lorsadex.mobile.http;

import com.lorsadex.mobile.http.asyn.IdoInBackground;

/**
 * Asynchronous request sender behind HttpUtils.
 */
public interface IHttpProcessor {
    void get(IdoInBackground doInBackground, IHttpCallBack httpCallBack, Class responseClass);

    void post(IdoInBackground doInBackground, IHttpCallBack httpCallBack, Class responseClass);

    void get(String url, String params, IHttpCallBack httpCallBack, Class responseClass);

    void post(String url, String requestData, IHttpCallBack httpCallBack, Class responseClass);
}
