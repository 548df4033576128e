package com.lorsadex.mobile.http.asyn;

import com.lorsadex.mobile.http.Processor.HttpCallResult;

/**
 * Blocking work run by the processor on a worker thread; its result is parsed and delivered like
 * the reply of a plain request.
 */
public interface IdoInBackground {
    /**
     * @param baseUrl the API root (URLConstant.BASE_URL) at the time the work starts
     */
    HttpCallResult doInBackground(String baseUrl);
}
