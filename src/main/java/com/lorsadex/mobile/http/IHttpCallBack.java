package com.lorsadex.mobile.http;

/**
 * Result of one request, delivered once on the main thread. url is the request's route uri
 * (e.g. "/login"), never null. On success t is the bean of the class asked for, or the raw body
 * String when no class was given; on failure t is a String message.
 */
public interface IHttpCallBack {
    <T> void onSuccess(String url, T t);

    <T> void onFailed(String url, T t);
}
