package com.beldavel.LLActivity.util;

import java.util.Map;

// Request for HttpTask: an https base URL, the options sent as its query, the headers, a body that
// makes it a POST, and the timeouts in milliseconds (a negative one leaves the connection default).
public class HttpRequest {
    private final String baseUrl;
    private final Map<String, String> options;
    private final Map<String, String> headers;
    private final byte[] postBody;
    private final int readTimeout;
    private final int connectTimeout;

    /**
     * Nothing is checked or copied: null maps or a null body are kept as given, and later changes
     * to a passed map or array show through the getters.
     */
    public HttpRequest(String baseUrl, Map<String, String> options, Map<String, String> headers,
                       byte[] postBody, int readTimeout, int connectTimeout) {
        this.baseUrl = baseUrl;
        this.options = options;
        this.headers = headers;
        this.postBody = postBody;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Gives the array itself, so writing into it changes the request's body.
     */
    public byte[] getPostBody() {
        return postBody;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
