/*
 * Runs requests on a shared cached pool of daemon threads and turns each finished HttpCallResult
 * into one callback on the main thread. The task forms call IdoInBackground with the current
 * URLConstant.BASE_URL, turning an exception or a null result into state -1; the String forms call
 * CallHttpRequest directly. deliver picks success or failure and builds the payload on the worker
 * thread, then posts only the chosen callback. failMessage supplies the text for every failure.
 */
package com.lorsadex.mobile.http.Processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.IHttpProcessor;
import com.lorsadex.mobile.http.asyn.IdoInBackground;
import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HttpURLConnection processor. The I/O runs on a worker pool; each request gets exactly one
 * callback, posted to the main looper, with the request's route uri first. An HTTP 200 reply is
 * a success (the bean of the class asked for, or the raw body when the class is null); a transport
 * error, another status or an unreadable body is a failure with a String message.
 */
public class HttpUrlConnectProcessor implements IHttpProcessor {
    /**
     * The cached pool adds a thread while all are busy and reuses idle ones; daemon threads do not
     * hold the process open, and the numbered names identify requests in thread dumps.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "veltarex-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread built the
     * processor.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUrlConnectProcessor() {
        // Cookies must be shared from the first request on (PayPresenter casts the default).
        CallHttpRequest.cookieManager();
    }

    @Override
    public void get(final IdoInBackground doInBackground, final IHttpCallBack httpCallBack, final Class responseClass) {
        // The task itself chooses the HTTP method, so the get and post task forms share runTask.
        runTask(doInBackground, httpCallBack, responseClass);
    }

    @Override
    public void post(final IdoInBackground doInBackground, final IHttpCallBack httpCallBack, final Class responseClass) {
        runTask(doInBackground, httpCallBack, responseClass);
    }

    @Override
    public void get(final String url, final String params, final IHttpCallBack httpCallBack, final Class responseClass) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(CallHttpRequest.get(url, params), httpCallBack, responseClass);
            }
        });
    }

    @Override
    public void post(final String url, final String requestData, final IHttpCallBack httpCallBack, final Class responseClass) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(CallHttpRequest.post(url, requestData), httpCallBack, responseClass);
            }
        });
    }

    private void runTask(final IdoInBackground doInBackground, final IHttpCallBack httpCallBack, final Class responseClass) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpCallResult result;
                try {
                    // BASE_URL is read when the task runs, not when it is queued, so a root
                    // switched in between is used.
                    result = doInBackground.doInBackground(URLConstant.BASE_URL);
                } catch (Exception e) {
                    LogUtil.e("http task failed: " + e);
                    // State -1 sends failMessage to its network branch, and the empty uri means
                    // the route is unknown.
                    result = new HttpCallResult(-1, e.toString(), "");
                }
                // A null result would fail in deliver with no callback at all, so it becomes a
                // failure too.
                if (result == null) {
                    result = new HttpCallResult(-1, "no result", "");
                }
                deliver(result, httpCallBack, responseClass);
            }
        });
    }

    /**
     * Turns a finished call into one callback on the main thread.
     */
    private void deliver(HttpCallResult result, final IHttpCallBack httpCallBack, Class responseClass) {
        final String uri = result.getUri();
        final boolean success;
        final Object payload;
        // Only exactly 200 counts; a 201 or 204, for example, goes to failMessage and ends as
        // "HTTP 201" unless the body has a msg.
        if (result.getState() == HttpURLConnection.HTTP_OK) {
            if (responseClass == null) {
                success = true;
                // A null body becomes "", so a success payload is never null.
                payload = result.getResult() == null ? "" : result.getResult();
            } else {
                // A null bean turns a 200 reply into a failure with "Invalid server response".
                Object bean = GsonUtil.getInstance().toModel(result.getResult(), responseClass);
                success = bean != null;
                payload = success ? bean : "Invalid server response";
            }
        } else {
            success = false;
            payload = failMessage(result);
        }
        // The reply is still parsed when there is no callback; the result is then dropped.
        if (httpCallBack == null) {
            return;
        }
        // success and payload are final, so the posted Runnable reads the values fixed on the
        // worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    httpCallBack.onSuccess(uri, payload);
                } else {
                    httpCallBack.onFailed(uri, payload);
                }
            }
        });
    }

    /**
     * The server's msg when the error body carries one, a network message for a transport error,
     * otherwise the status text.
     */
    private String failMessage(HttpCallResult result) {
        // A positive state means the server answered: a 500 with body {"msg":"busy"} gives "busy",
        // while a non-JSON body or an empty msg gives "HTTP 500".
        if (result.getState() > 0) {
            try {
                String msg = new JSONObject(result.getResult()).optString("msg", "");
                if (!TextUtils.isEmpty(msg)) {
                    return msg;
                }
            } catch (Exception ignored) {
            }
            return "HTTP " + result.getState();
        }
        // Only a state of zero or less reaches here; the localized text is looked up by resource
        // name, and an id of 0 means the resource does not exist.
        try {
            Context context = VeltarexSDK.getInstance().getApplication();
            int id = ResUtil.getStringId(context, "veltarex_str_the_network_is_not_available");
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception ignored) {
        }
        // The fallback adds the recorded error text when there is any, for example "Network error:
        // no result".
        return TextUtils.isEmpty(result.getResult()) ? "Network error" : "Network error: " + result.getResult();
    }
}
