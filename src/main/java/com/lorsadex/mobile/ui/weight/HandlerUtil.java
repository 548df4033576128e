package com.lorsadex.mobile.ui.weight;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that forwards messages to a weakly held callback, so a pending delayed
 * message does not keep its owner alive.
 */
public class HandlerUtil {

    public interface BaseHandlerCallBack {
        void handleMessageBack(Message msg);
    }

    public static class BaseHandler extends Handler {

        private final WeakReference<BaseHandlerCallBack> mCallBack;

        public BaseHandler(BaseHandlerCallBack callBack) {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread built
            // the handler.
            super(Looper.getMainLooper());
            // Only a weak reference is held: the caller must keep the callback reachable, or its
            // messages are silently dropped.
            mCallBack = new WeakReference<BaseHandlerCallBack>(callBack);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseHandlerCallBack callBack = mCallBack.get();
            // Messages that arrive after the owner is gone are dropped.
            if (callBack != null && msg != null) {
                callBack.handleMessageBack(msg);
            }
        }
    }
}
