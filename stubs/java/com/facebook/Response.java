// Stand-in for the Facebook SDK (com.facebook.Response); not the real library.
package com.facebook;

/**
 * The answer to a {@link Request}; the stand-in's answers carry nothing besides what the callback
 * is given.
 */
public class Response {

    /**
     * Has none of the SDK's getters, such as getError.
     */
    Response() {
    }
}
