// Stand-in for the Facebook SDK (com.facebook.SessionLoginBehavior); not the real library.
package com.facebook;

/**
 * How a sign-in would be shown; the stand-in signs in at once whatever is chosen.
 */
public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SSO_ONLY,
    SUPPRESS_SSO
}
