package com.garbetra.apps.edirectory.asynchttp;

/**
 * States an HttpConnection reports to its Handler. The code travels as Message.what and
 * getInstancy turns it back into the state.
 */
public enum HttpStatus {

    /** The request has started; sent before any other state. */
    START(0),

    /** A 2xx answer was read; Message.obj holds the body as a String. */
    SUCCEED(1),

    /** The request failed or the answer was not 2xx; Message.obj holds the exception. */
    ERROR(2),

    /** cancel() was called while the request was running. */
    CANCELLED(3);

    private final int mCode;

    private HttpStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns the state whose code is given, or null when no state has that code.
     */
    public static HttpStatus getInstancy(int code) {
        // This is a linear scan over four values. An unknown code, such as 7, returns null instead
        // of throwing, so callers must check for null.
        for (HttpStatus status : values()) {
            if (status.mCode == code) {
                return status;
            }
        }
        return null;
    }
}
