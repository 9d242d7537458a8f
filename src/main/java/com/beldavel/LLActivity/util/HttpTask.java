/*
 * Runs one HTTPS request on a background thread and passes the status code and response text to a
 * listener on the UI thread. doInBackground takes the first HttpRequest, buildUrl appends its
 * options as a query string, and setupConnection sends a POST when there is a body or a GET when
 * there is not. A 200 body is cached in preferences under the full URL, and a 304 returns that
 * cached copy. Any failure is logged and turns into a null response. The responseCode field
 * carries the status from the background thread to onPostExecute.
 */
package com.beldavel.LLActivity.util;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.beldavel.LLActivity.LLActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

// Task for http requests in additional thread.
public class HttpTask extends AsyncTask<HttpRequest, Void, String> {

    /**
     * Log tags get the "beldavel." prefix from LLCustomDebug, so only the simple class name is
     * kept here.
     */
    private static final String TAG = HttpTask.class.getSimpleName();
    private static final String GET = "GET";
    private static final String POST = "POST";
    /**
     * The full URL, query string included, is appended to this prefix, so each distinct query has
     * its own cache entry.
     */
    private static final String CACHED_SERVER_RESPONSE_KEY = "CACHED_SERVER_RESPONSE";
    private static final String RP_PLATFORM = "platform";
    private static final String RP_PLATFORM_VALUE = "android";

    /**
     * Stays 0 if no response code was read, for example when the connection throws before
     * getResponseCode.
     */
    private int responseCode;
    private OnCompleteListener completeListener;

    public interface OnCompleteListener {
        void onComplete(int responseCode, String serverResponse);
    }

    @Override
    protected String doInBackground(HttpRequest... requests) {
        // Remains null when no request is passed or any exception is thrown, and the listener then
        // receives null.
        String serverResponse = null;

        if ((requests != null) && (requests.length > 0)) {
            // Only the first request is processed, and any further ones are ignored.
            HttpRequest request = requests[0];

            try {
                serverResponse = getResponseFromServer(request);
            } catch (Exception ex) {
                LLCustomDebug.logDebug(TAG, "Error getting data from server:\n" +
                        Log.getStackTraceString(ex));
            }
        }

        LLCustomDebug.logDebug(TAG, "Query result: " + serverResponse);

        return serverResponse;
    }

    @Override
    protected void onPostExecute(String serverResponse) {
        // If no listener was set before the task finished, the result is dropped.
        if (completeListener != null) {
            completeListener.onComplete(responseCode, serverResponse);
        }
    }

    /**
     * Returns this for chaining, as in new HttpTask().setCompleteListener(l).execute(request).
     */
    public HttpTask setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;

        return this;
    }

    private String getResponseFromServer(HttpRequest request) throws Exception {
        String serverResponse;

        if (request == null) {
            throw new Exception("Request can't be null");
        }

        serverResponse = "";

        BufferedReader reader = null;
        String url = buildUrl(request.getBaseUrl(), request.getOptions());
        LLCustomDebug.logDebug(TAG, "Start request to url: " + url);

        try {
            final HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(url).openConnection();

            setupConnection(httpsConnection, request);

            httpsConnection.connect();

            LLCustomDebug.logDebug(TAG, "Server response received");

            responseCode = httpsConnection.getResponseCode();

            // The 304 branch returns the body stored by the last 200 for this exact URL, or an
            // empty string if none was stored.
            if (responseCode == HttpsURLConnection.HTTP_NOT_MODIFIED) {
                LLCustomDebug.logDebug(TAG, "Data not modified, cached server response use.");
                serverResponse = LLCustomPreferences.getString(LLActivity.getSelfInstance(),
                        CACHED_SERVER_RESPONSE_KEY.concat(url), "");
            } else {
                StringBuilder buf = new StringBuilder();
                reader = getReaderForResponse(httpsConnection);

                if (reader != null) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // Each line gets "\n" appended, so the text always ends with a newline,
                        // and any line endings are rewritten as "\n".
                        buf.append(line).append("\n");
                    }
                }

                serverResponse = buf.toString();

                // Only 200 bodies are cached. An error body is still returned to the listener but
                // leaves the cached copy unchanged.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    LLCustomPreferences.putString(LLActivity.getSelfInstance(),
                            CACHED_SERVER_RESPONSE_KEY.concat(url), serverResponse);
                } else {
                    LLCustomDebug.logDebug(TAG, "Data not received. Server response code " +
                            httpsConnection.getResponseCode());
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return serverResponse;
    }

    @NonNull
    private String buildUrl(String url, Map<String, String> params) {
        StringBuilder buf = new StringBuilder();

        if (params != null && !params.isEmpty()) {
            for (String param : params.keySet()) {
                // Keys and values are inserted as given, in the map's key order, each prefixed
                // with "&".
                buf.append(String.format("&%s=%s", param, params.get(param)));
            }

            buf.deleteCharAt(0);
        }

        // With a null base, only the bare query string is returned.
        if (url != null) {
            if ((buf.length() > 0) && !url.endsWith("?")) {
                url = url + "?";
            }

            buf.insert(0, url);
        }

        return buf.toString();
    }

    private void setupConnection(@NonNull HttpsURLConnection connection,
                                 @NonNull HttpRequest request) throws IOException {
        connection.setDoInput(true);
        connection.setRequestProperty(RP_PLATFORM, RP_PLATFORM_VALUE);

        // A negative value keeps the connection's default timeout, and 0 means no timeout.
        if (request.getReadTimeout() >= 0) {
            connection.setReadTimeout(request.getReadTimeout());
        }

        if (request.getConnectTimeout() >= 0) {
            connection.setConnectTimeout(request.getConnectTimeout());
        }

        Map<String, String> headers = request.getHeaders();

        // Headers are applied after the platform property, so a "platform" key in the map replaces
        // "android".
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                connection.setRequestProperty(headerKey, headers.get(headerKey));
            }
        }

        byte[] body = request.getPostBody();

        // The body is written here, before connect() is called, because getOutputStream opens the
        // connection itself. A null or empty body gives a GET.
        if ((body != null) && (body.length != 0)) {
            connection.setRequestMethod(POST);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            try {
                os.write(body);

                os.flush();
            } finally {
                os.close();
            }
        } else {
            connection.setRequestMethod(GET);
        }
    }

    private BufferedReader getReaderForResponse(@NonNull HttpsURLConnection httpsConnection) throws IOException {
        BufferedReader reader = null;

        // A non-200 code reads the error stream. If there is none, the reader is null and the
        // response is an empty string.
        if (httpsConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
        } else if (httpsConnection.getErrorStream() != null) {
            reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream()));
        }

        return reader;
    }
}
