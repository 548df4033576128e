/*
 * Routes GET and POST requests to a processor object supplied once through init. The processor is
 * wrapped in a java.lang.reflect.Proxy, so every IHttpProcessor call first passes through
 * DynamicProxy's invoke handler. The processor and the HttpUtils instance are both static and
 * shared by all callers, and until init has run every request method returns without doing
 * anything. Each request method only forwards its arguments, except the URL-based post, which
 * replaces an empty or null URL with URLConstant.BASE_URL.
 */
package com.lorsadex.mobile.http;

import android.text.TextUtils;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.asyn.IdoInBackground;
import com.lorsadex.mobile.utils.LogUtil;

import java.lang.reflect.Proxy;

public class HttpUtils {
    private static IHttpProcessor httpProcessor;
    private static HttpUtils httpUtils;

    /**
     * The instance holds no state of its own; every request depends only on the static
     * httpProcessor set by init.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * The cast always succeeds because the proxy itself implements IHttpProcessor; what each call
     * then does depends on DynamicProxy. Calling init again replaces the processor for all later
     * requests.
     */
    public static void init(Object reqProcessor) {
        //制定了代理在被代理人reqProcessor被加入了拦截器DynamicProxy
        httpProcessor = (IHttpProcessor) Proxy.newProxyInstance(
                IHttpProcessor.class.getClassLoader(),
                new Class[]{IHttpProcessor.class},
                new DynamicProxy(reqProcessor));
    }

    public void get(IdoInBackground doInBackground, IHttpCallBack httpCallBack, Class responseClass) {
        if (httpProcessor != null) {
            //调用这个方法会被强制执行拦截器中的invoke()方法。
            httpProcessor.get(doInBackground, httpCallBack, responseClass);
        }
    }

    /**
     * 发送请求,通过异步的方式
     *
     * @param doInBackground IdoInBackground
     * @param httpCallBack   IHttpCallBack
     * @param responseClass  Class
     */
    public void post(IdoInBackground doInBackground, IHttpCallBack httpCallBack, Class responseClass) {
        if (httpProcessor != null) {
            //调用这个方法会被强制执行拦截器中的invoke()方法。
            httpProcessor.post(doInBackground, httpCallBack, responseClass);
        }
    }

    public void get(String url, String params,
                    IHttpCallBack httpCallBack, Class responseClass) {
        if (httpProcessor != null) {
            // Unlike the URL-based post, this passes an empty url on unchanged.
            httpProcessor.get(url, params, httpCallBack, responseClass);
        }
    }

    public void post(String url, String requestData,
                     IHttpCallBack httpCallBack, Class responseClass) {

        if (httpProcessor != null) {
            LogUtil.i("requestUrl:" + url);
            // TextUtils.isEmpty treats null and "" alike, so both fall back to BASE_URL.
            httpProcessor
                    .post(TextUtils.isEmpty(url) ? URLConstant.BASE_URL : url,
                            requestData, httpCallBack, responseClass);
        }
    }
}
