// Stand-in for the ToBid / WindMill SDK error (com.velrilio.sdk.WindMillError).
package com.velrilio.sdk;

public class WindMillError {

    public static final WindMillError ERROR_INIT = new WindMillError(600000, "sdk not initialised");
    public static final WindMillError ERROR_NO_FILL = new WindMillError(600001, "no ad fill");
    public static final WindMillError ERROR_NOT_READY = new WindMillError(600002, "ad not ready");

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
