package com.lorsadex.mobile.http.net;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;

/**
 * Blocking requests for worker threads. Each returns the HTTP state, the body and the route;
 * never null.
 */
public class HttpApi {

    public HttpCallResult register(String username, String password) {
        // Every call posts to the API root. The body decides the call, and its "uri" comes back in
        // the result. Register sends the four remaining fields as "".
        return CallHttpRequest.post(URLConstant.BASE_URL,
                ReqMsgUtil.getInstance().register(username, password, "", "", "", ""));
    }

    public HttpCallResult login(String username, String password) {
        return CallHttpRequest.post(URLConstant.BASE_URL,
                ReqMsgUtil.getInstance().login(username, password));
    }

    /**
     * 支付结果查询
     */
    public HttpCallResult payResult(String orderId) {
        // Blocking, so it must not run on the main thread.
        return CallHttpRequest.post(URLConstant.BASE_URL,
                ReqMsgUtil.getInstance().payResultQuery(orderId));
    }
}
