/*
 * Runs each load call on its own background thread. There, send builds the URL or body from the
 * map, talks to the server over HttpURLConnection and sorts the outcome into one of five codes.
 * post hands the code, a text and the request's HttpParams to a main-thread Handler, where
 * dispatch calls the matching listener and then the submit listener. The listener fields are read
 * when dispatch runs, not when load is called.
 */
package org.brisarex.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one form request per load() on a background thread and reports the outcome to the
 * listeners on the main thread. The server answers HTTP 200 with {"status":"...","data":...};
 * status "200" is success.
 */
public class HttpRequest {
    /**
     * A connect timeout is reported as CONNECT_TIMEOUT. A read timeout happens later, in
     * getResponseCode or while reading the body, and reaches the outer catch as WS_FAILURE.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final String SUCCESS_STATUS = "200";

    /**
     * Outcome codes passed from the worker thread to dispatch. Any code other than the first four
     * goes to onWsFailure.
     */
    private static final int SUCCESS = 0;
    private static final int OTHER_MESSAGE = 1;
    private static final int CONNECT_TIMEOUT = 2;
    private static final int WS_ERROR = 3;
    private static final int WS_FAILURE = 4;

    /**
     * Bound to the main looper, so dispatch runs on the main thread whichever thread called load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpHandler.OnOtherMessageListener onOtherMessageListener;
    private HttpHandler.OnGetStringListener onGetStringListener;
    private HttpHandler.OnWsConnectTimeoutListener onWsConnectTimeoutListener;
    private HttpHandler.OnWsErrorListener onWsErrorListener;
    private HttpHandler.OnSubmitListener onSubmitListener;

    public HttpRequest(Context context) {
    }

    public void setOnOtherMessageListener(HttpHandler.OnOtherMessageListener listener) {
        onOtherMessageListener = listener;
    }

    public void setOnGetStringListener(HttpHandler.OnGetStringListener listener) {
        onGetStringListener = listener;
    }

    public void setOnWsConnectTimeoutListener(HttpHandler.OnWsConnectTimeoutListener listener) {
        onWsConnectTimeoutListener = listener;
    }

    public void setOnWsErrorListener(HttpHandler.OnWsErrorListener listener) {
        onWsErrorListener = listener;
    }

    public void setOnSubmitListener(HttpHandler.OnSubmitListener listener) {
        onSubmitListener = listener;
    }

    /**
     * Sends requestType ("GET", otherwise POST) to wsid + method with map as UTF-8 form fields
     * (query string for GET, body for POST). Returns at once.
     */
    public void load(Context ctx, String uuid, String action, String requestType, String method,
            String wsid, String encryptMode, final Map<String, ?> map) {
        // Filled on the calling thread before the worker starts. The worker later stores the
        // reply's data in the same object, which every listener then receives.
        final HttpParams params = new HttpParams();
        params.uuid = uuid;
        params.action = action;
        params.request_type = requestType;
        params.method = method;
        params.wsid = wsid;
        params.encrypt_mode = encryptMode;
        params.param = map;
        // A new thread per call with no queue, so several loads run at once and may finish in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(params, map);
            }
        }, "HttpRequest").start();
    }

    private void send(HttpParams params, Map<String, ?> map) {
        HttpURLConnection conn = null;
        try {
            // The check is case-insensitive; any other type, null included, is sent as POST.
            boolean get = "GET".equalsIgnoreCase(params.request_type);
            String form = encodeForm(map);
            String url = params.wsid + params.method;
            if (get && form.length() > 0) {
                // Joins with "?" or "&" depending on whether the URL already has a query. Method
                // "list" with form "a=1" gives "list?a=1", and method "list?x=1" gives
                // "list?x=1&a=1".
                url += (url.indexOf('?') < 0 ? "?" : "&") + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
            }
            try {
                // Connecting explicitly here lets a connect timeout be told apart from the later
                // failures caught below.
                conn.connect();
            } catch (SocketTimeoutException e) {
                post(CONNECT_TIMEOUT, e.getMessage(), params);
                return;
            }
            if (!get) {
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any HTTP status other than 200 goes to onWsError with the code as text, e.g.
                // "404".
                post(WS_ERROR, String.valueOf(code), params);
                return;
            }
            JSONObject reply;
            try {
                // A body that is not a JSON object, or one without "status" below, is also
                // reported to onWsError, with "200" as the text.
                reply = new JSONObject(readAll(conn.getInputStream()));
            } catch (JSONException e) {
                post(WS_ERROR, String.valueOf(code), params);
                return;
            }
            if (!reply.has("status")) {
                post(WS_ERROR, String.valueOf(code), params);
                return;
            }
            String status = reply.getString("status");
            Object data = reply.opt("data");
            // Data is kept as text: {"status":"200","data":{"id":3}} stores {"id":3}, which the
            // success listener receives. A missing or null data gives null.
            params.data = (data == null || data == JSONObject.NULL) ? null : data.toString();
            if (SUCCESS_STATUS.equals(status)) {
                post(SUCCESS, (String) params.data, params);
            } else {
                // Any other status text, e.g. "401", goes to onOtherMessage as the data argument.
                post(OTHER_MESSAGE, status, params);
            }
        } catch (Exception e) {
            // Covers everything else, such as a malformed URL, a refused connection or a read
            // timeout. The message text may be null.
            post(WS_FAILURE, e.getMessage(), params);
        } finally {
            // Runs on every early return too, so each connection is disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encodeForm(Map<String, ?> map) throws IOException {
        StringBuilder form = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each non-null value is turned into text by JSONUtil.toJson before URL-encoding.
                // A null value is sent as an empty field, e.g. key=.
                String value = entry.getValue() == null ? "" : JSONUtil.toJson(entry.getValue());
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once at the end, not per 4 KB chunk, keeps multi-byte UTF-8 characters that
            // straddle a chunk boundary intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void post(final int outcome, final String text, final HttpParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(outcome, text, params);
            }
        });
    }

    /**
     * Main thread: calls the outcome's listener, then the submit listener (status "200" on
     * success, otherwise the same text). A listener's exception is logged, not rethrown.
     */
    private void dispatch(int outcome, String text, HttpParams params) {
        // Two separate try blocks are used, so an exception in the outcome listener is logged and
        // the submit listener still runs.
        try {
            switch (outcome) {
                case SUCCESS:
                    if (onGetStringListener != null) {
                        onGetStringListener.onGetString(params.action, text, params);
                    }
                    break;
                case OTHER_MESSAGE:
                    if (onOtherMessageListener != null) {
                        onOtherMessageListener.onOtherMessage(params.action, text, params);
                    }
                    break;
                case CONNECT_TIMEOUT:
                    if (onWsConnectTimeoutListener != null) {
                        onWsConnectTimeoutListener.onWsConnectTimeout(params.action, text, params);
                    }
                    break;
                case WS_ERROR:
                    if (onWsErrorListener != null) {
                        onWsErrorListener.onWsError(params.action, text, params);
                    }
                    break;
                default:
                    if (onWsErrorListener != null) {
                        onWsErrorListener.onWsFailure(params.action, text, params);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("HttpRequest listener failed: " + params, e);
        }
        try {
            if (onSubmitListener != null) {
                if (outcome == SUCCESS) {
                    // The submit listener gets the method, not the action. Success always reports
                    // "200", and failure passes the same text, e.g. the HTTP code or the exception
                    // message.
                    onSubmitListener.onSuccess(params.method, SUCCESS_STATUS, params);
                } else {
                    onSubmitListener.onFailure(params.method, text, params);
                }
            }
        } catch (Exception e) {
            Log.e("HttpRequest submit listener failed: " + params, e);
        }
    }
}
