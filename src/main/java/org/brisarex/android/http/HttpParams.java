package org.brisarex.android.http;

/**
 * One request of HttpRequest, handed back to every listener.
 */
public class HttpParams {
    public String uuid;
    public String action;
    public String request_type;
    public String method;
    public String wsid;
    public String encrypt_mode;
    /** The form fields sent (the map given to load). */
    public Object param;
    /** Not set by HttpRequest; kept for listeners that broadcast it. */
    public Object paramEx;
    /** The reply's data, once a reply has been parsed. */
    public Object data;
    /** Not set by HttpRequest; kept for listeners that broadcast it. */
    public Object images;

    @Override
    public String toString() {
        return "HttpParams{uuid=" + uuid + ", action=" + action + ", request_type=" + request_type
                + ", method=" + method + ", wsid=" + wsid + ", encrypt_mode=" + encrypt_mode
                + ", param=" + param + ", data=" + data + "}";
    }
}
