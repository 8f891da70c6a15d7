package org.brisarex.android.http;

/**
 * Callbacks of HttpRequest. Each receives the request's action (or method for OnSubmitListener),
 * a result text and the request's HttpParams. All are called on the main thread.
 */
public interface HttpHandler {

    /** The server answered with a status other than success; data is that status. */
    interface OnOtherMessageListener {
        void onOtherMessage(String action, String data, HttpParams params) throws Exception;
    }

    /** The server answered with success; data is the reply's data as text. */
    interface OnGetStringListener {
        void onGetString(String action, String data, HttpParams params) throws Exception;
    }

    /** Connecting or reading timed out; data is the exception message. */
    interface OnWsConnectTimeoutListener {
        void onWsConnectTimeout(String action, String data, HttpParams params) throws Exception;
    }

    interface OnWsErrorListener {
        /** HTTP status other than 200, or a reply body that is not the expected JSON. */
        void onWsError(String action, String data, HttpParams params) throws Exception;

        /** Any other failure (e.g. connection refused); data is the exception message. */
        void onWsFailure(String action, String data, HttpParams params) throws Exception;
    }

    /** Outcome of one request: exactly one of the two is called. */
    interface OnSubmitListener {
        void onFailure(String apiName, String status, HttpParams params) throws Exception;

        void onSuccess(String apiName, String status, HttpParams params) throws Exception;
    }
}
