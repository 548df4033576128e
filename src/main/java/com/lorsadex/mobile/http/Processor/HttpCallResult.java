package com.lorsadex.mobile.http.Processor;

/**
 * Outcome of one blocking call: state is the HTTP status (-1 when the request could not be made),
 * result the body or the error text, uri the route of the request.
 */
public class HttpCallResult {
    private final int state;
    private final String result;
    private final String uri;

    public HttpCallResult(int state, String result, String uri) {
        this.state = state;
        this.result = result;
        // Null becomes "", so getUri, and the callback's url, is never null.
        this.uri = uri == null ? "" : uri;
    }

    public int getState() {
        return state;
    }

    public String getResult() {
        return result;
    }

    /**
     * The request's route, e.g. "/login"; "" when unknown. Never null.
     */
    public String getUri() {
        return uri;
    }
}
