/*
 * Stand-in for Fast Android Networking's error (see AndroidNetworking): the HTTP status and body
 * of a refused request, or the connection failure behind it.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private int errorCode;
    private String errorBody;

    public ANError(Throwable cause) {
        super(cause);
    }

    /**
     * The detail becomes the message here, while the library returns it from getErrorDetail.
     */
    public ANError(int errorCode, String errorBody, String detail) {
        super(detail);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
