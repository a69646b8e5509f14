/*
 * Runs one HTTP request on a background thread and hands the outcome to an IHttpListener on the
 * main thread. doInBackground adds a bearer token for the service's own hosts, then opens an HTTPS
 * connection through openConnection, which also writes any form or JSON body. On a 200 response it
 * parses the body with the supplied ParseModel into a ResponseResult. Other statuses and
 * exceptions are returned as HttpRequestException values, not thrown. onPostExecute routes the
 * result by its type to the listener's response or exception callback, logging it while the app is
 * active.
 */
package com.raldaro.spotlightexpress.http;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequest;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.http.request.ResponseLogger;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.util.UserAgentUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The Object result is a ResponseResult, an HttpRequestException, a String status message or null,
 * and onPostExecute forwards only the first two.
 */
public class HttpRequestTask extends AsyncTask<HttpRequest, Integer, Object> {
    private SpotlightExpressApplication app = SpotlightExpressApplication.getInstance();

    private static final String TAG = HttpRequestTask.class.getName();

    /**
     * Either field may be null: a null listener turns every callback into a no-op, and a null
     * parseModel leaves a 200 body unparsed with a null result.
     */
    private ParseModel parseModel;
    private IHttpListener listener;

    public HttpRequestTask(IHttpListener listener, ParseModel parseModel) {
        this.listener = listener;
        this.parseModel = parseModel;
    }

    /**
     * Forwards the second progress value, so a progress update must carry at least two values or
     * indexing fails.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (null != listener) {
            listener.handleProgressUpdate(values[1]);
        }
    }

    /**
     * Copies the whole stream into memory in 1 KB chunks until read returns -1, and returns null
     * if a read fails.
     */
    private ByteArrayOutputStream readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            while ((count = in.read(buf)) > -1) {
                out.write(buf, 0, count);
            }
            out.flush();
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AsyncTask calls this on the main thread instead of onPostExecute after cancellation, so the
     * listener gets handleCancelResponse and no response callback.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.handleCancelResponse();
        }
    }

    /**
     * Common settings and caller headers are applied before any body is written, because request
     * properties can no longer change once getOutputStream has connected. Form values take
     * precedence over JSON. With neither, no method is set and the default GET is used.
     */
    private HttpsURLConnection openConnection(HttpRequest httpRequest)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // The cast requires the resolved URL to be https: an http URL throws ClassCastException,
        // which doInBackground wraps in an HttpRequestException.
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(ServiceHosts.resolve(httpRequest.getUrl())).openConnection();
        // 因为是https。需要设置 SSLContext
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        sc.init(null, null, null);
        urlConnection.setSSLSocketFactory(sc.getSocketFactory());
        // 以下是通用的设置
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestProperty("charset", "utf-8");
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setRequestProperty("User-Agent", UserAgentUtil.getUserAgent());
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(30 * 1000);
        urlConnection.setReadTimeout(30 * 1000);

        HashMap<String, String> headers = httpRequest.getHeaders();
        ContentValues formValues = httpRequest.getContentValues();
        // Caller headers are applied after the defaults above, so they can override Accept or
        // User-Agent.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (formValues != null && formValues.size() > 0) {
            urlConnection.setRequestMethod(httpRequest.getMethod());
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // URL encoding leaves only ASCII characters, so the default-charset getBytes() gives
            // the same bytes as UTF-8.
            dos.write(encodeForm(formValues).getBytes());
            dos.flush();
            dos.close();
        } else {
            if (httpRequest.getJsonObject() != null || httpRequest.getJsonArray() != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod(httpRequest.getMethod());
                // Set after the caller's headers, so it overrides any Content-Type they supplied.
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStream os = urlConnection.getOutputStream();
                if (httpRequest.getJsonObject() != null) {
                    os.write(httpRequest.getJsonObject().toString().getBytes());
                }
                if (httpRequest.getJsonArray() != null) {
                    os.write(httpRequest.getJsonArray().toString().getBytes());
                }
                os.flush();
                os.close();
            }
        }
        return urlConnection;
    }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding both sides as UTF-8. For
     * example, {a: "x y", b: 2} gives a=x+y&b=2, in the ContentValues iteration order. A null
     * value makes toString() throw.
     */
    private String encodeForm(ContentValues contentValues) throws UnsupportedEncodingException {
        Set<Map.Entry<String, Object>> entrySet = contentValues.valueSet();

        StringBuilder formBodyBuilder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : entrySet) {
            if (first) {
                first = false;
            } else {
                formBodyBuilder.append("&");
            }

            formBodyBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            formBodyBuilder.append("=");
            formBodyBuilder.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        return formBodyBuilder.toString();
    }

    /**
     * Returns the error body decoded with the default charset, or an empty string if reading
     * fails, including when the error stream is null.
     */
    private String readErrorString(InputStream is) {
        String responseString = "";

        try {
            byte[] responseData = readBytes(is);
            responseString = new String(responseData);
            System.out.println(responseString);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseString;
    }

    /**
     * Reads to end of stream and closes the given input stream itself, so callers must not read
     * from it afterwards.
     */
    private byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byteBuffer.close();
        is.close();

        return byteBuffer.toByteArray();
    }

    /**
     * Pairs parsed data with the request URL so the listener learns which request a response
     * belongs to.
     */
    public class ResponseResult<T> {
        public String url;
        public T data;

        ResponseResult(String url, T data) {
            this.url = url;
            this.data = data;
        }
    }

    /**
     * Only params[0] is used, and a null request skips all work and returns null.
     */
    @Override
    protected Object doInBackground(HttpRequest... params) {
        HttpRequest httpRequest = params[0];
        HttpsURLConnection urlConnection = null;
        String resultString = null;

        if (null != httpRequest) {
            try {
                // Only the service's own hosts receive the bearer token
                URI uri = new URI(httpRequest.getUrl());
                if (uri.getHost().endsWith(".dbpulse.example") || uri.getHost().endsWith(".dbmetrics.example")) {
                    // The token is fetched synchronously on this background thread before any
                    // connection is opened.
                    httpRequest.addHeader("Authorization", "Bearer " + AuthManager.getInstance().getAccessToken());
                }
            } catch (HttpRequestException e) {
                Log.e(TAG, "Failed to obtain Spotlight Cloud token. URL: " + e.getUrl() + " Status code: " + e.getErrorCode(), e);
                return e;
            } catch (URISyntaxException e) {
                Log.w(TAG, "Unable to parse URL " + httpRequest.getUrl(), e);
            }
            // Declared outside the try so the catch can report the last known status. It stays at
            // the unknown-error value if connecting fails before a status is read.
            int responseCode = GlobalDefines.INTERNET_UNKNOW_ERROR;
            try {
                urlConnection = openConnection(httpRequest);
                responseCode = urlConnection.getResponseCode();
                // Only exactly 200 counts as success: 201 or 204 fall to the default case and
                // become an HttpRequestException.
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    InputStream inputStream;
                    if (null != listener) {
                        inputStream = urlConnection.getInputStream();
                        if (null != inputStream && null != parseModel) {
                            // While the app is active the body is buffered once, so the same bytes
                            // can be both logged and parsed. Otherwise the network stream is
                            // parsed directly.
                            if (app.active) {
                                ByteArrayOutputStream out = readStream(inputStream);

                                if (out != null) {
                                    inputStream = new ByteArrayInputStream(out.toByteArray());

                                    String message = "response code = " + HttpURLConnection.HTTP_OK + " " + httpRequest.getUrl();
                                    ResponseLogger.logResponse(message, out.toByteArray());
                                }
                            }
                            // The body is decoded as UTF-8 whatever charset the server declares.
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            return new ResponseResult<>(httpRequest.getUrl(), parseModel.ParseDataFromIO(br));
                        }
                    } else {
                        // With no listener the body is never read, and only the status message is
                        // returned, which onPostExecute ignores.
                        resultString = urlConnection.getResponseMessage();
                        return resultString;
                    }
                } else {
                    // These four codes add the server's error body to the message. Every other
                    // non-200 code gets a fixed message.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_UNAUTHORIZED:

                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            String responseMessage = urlConnection.getResponseMessage();
                            String error = readErrorString(urlConnection.getErrorStream());
                            return new HttpRequestException(httpRequest.getUrl(), responseCode, responseMessage + " " + error, null);
                        default:
                            return new HttpRequestException(httpRequest.getUrl(), responseCode, "UncaughtException", null);
                    }
                }
            } catch (Exception e) {
                // Wraps any failure from connecting, writing, reading or parsing, keeping the
                // status code if one was received.
                return new HttpRequestException(httpRequest.getUrl(), responseCode, e.getMessage(), e.getCause());
            }
        }

        return resultString;
    }

    /**
     * Runs on the main thread. While the app is active an exception is logged, with "exception"
     * used when its message is null.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof HttpRequestException) {
            HttpRequestException exception = (HttpRequestException) result;
            if (app.active) {
                String message = exception.getMessage();
                message = message != null ? message : "exception";
                String responseInfo = "response exception error code=" + exception.getErrorCode() + " " + exception.getUrl();
                ResponseLogger.logResponse(responseInfo, message.getBytes());
            }
            if (null != listener) {
                listener.handleExceptionResponse(exception);
            }
        } else {
            // A String or null result reaches neither callback.
            if (listener != null && result instanceof ResponseResult) {
                ResponseResult<?> responseResult = (ResponseResult<?>) result;
                listener.handleRequestResponse(responseResult.data, responseResult.url);
            }
        }
    }

    /**
     * Runs on the main thread before doInBackground, so the listener hears of the request before
     * it starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != listener) {
            listener.handlePreExecuteRequest();
        }
    }
}
