// Stand-in for the Facebook SDK (com.facebook.SessionState); not the real library.
package com.facebook;

/**
 * Lacks the SDK's OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
    /** New, with no saved sign-in. */
    CREATED,
    /** New, with a saved sign-in that can be opened without asking. */
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
