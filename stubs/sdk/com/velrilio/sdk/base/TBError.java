// Stand-in for the ToBid / WindMill SDK adapter error codes (com.velrilio.sdk.base.TBError).
package com.velrilio.sdk.base;

public class TBError {

    public static final TBError ERROR_ADN_LOAD = new TBError(600100, "adn load failed");
    public static final TBError ERROR_ADN_NOT_READY = new TBError(600101, "adn ad not ready");
    public static final TBError ERROR_ADN_SHOW = new TBError(600102, "adn show failed");

    private final int errorCode;
    private String message;
    private int internalCode;
    private String internalMsg;

    public TBError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TBError copy() {
        TBError copy = new TBError(errorCode, message);
        copy.internalCode = internalCode;
        copy.internalMsg = internalMsg;
        return copy;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExtraErrorCode() {
        return String.valueOf(internalCode);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getInternalCode() {
        return internalCode;
    }

    public void setInternalCode(int internalCode) {
        this.internalCode = internalCode;
    }

    public String getInternalMsg() {
        return internalMsg;
    }

    public void setInternalMsg(String internalMsg) {
        this.internalMsg = internalMsg;
    }
}
