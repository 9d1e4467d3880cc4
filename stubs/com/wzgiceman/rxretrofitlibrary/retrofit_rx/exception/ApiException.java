/* Stand-in for RxRetrofitLibrary's ApiException, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception;

/**
 * A failed request: the server's code and message, or CodeException.CODE_UNKNOW when the answer
 * never came (no connection, HTTP error, unreadable answer).
 */
public class ApiException extends Exception {
    private final int code;
    private final String displayMessage;

    /**
     * @param result the envelope's result text; for codes other than 0 it is what
     *               getDisplayMessage() hands on (e.g. the deleted tweet with code 1028)
     */
    public ApiException(int code, String message, String result) {
        super(message);
        this.code = code;
        this.displayMessage = (code != CodeException.CODE_0 && result != null && result.length() > 0) ? result : message;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.displayMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
