/*
 * A base Java-WebSocket client whose callbacks only log, plus a count of errors since the last
 * open; subclasses override the callbacks and call super to keep the logging.
 */
package com.lorsadex.mobile.service;

import com.lorsadex.mobile.utils.LogUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class VeltarexWebSocketClient extends WebSocketClient {
    /**
     * Reset to 0 on each open and only used in the log line, so it shows the errors since the last
     * open, not a lifetime total.
     */
    private int errorCount;

    public VeltarexWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        errorCount = 0;
        LogUtil.i("onOpen = " + handshakedata.getHttpStatus() + "  " + handshakedata.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        LogUtil.i("VeltarexWebSocketClient onMessage = " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.i("onClose = " + code + " " + reason + " " + remote);
    }

    @Override
    public void onError(Exception ex) {
        errorCount++;
        ex.printStackTrace();
        LogUtil.i("onError = " + ex.getMessage() + "  errorCount = " + errorCount);
    }


}
