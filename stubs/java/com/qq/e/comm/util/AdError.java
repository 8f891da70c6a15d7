// Stand-in for the ad SDK (outside SDK, not available here): the error handed to onNoAD.
package com.qq.e.comm.util;

/**
 * An ad load failure: a code and a message.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
