// Stand-in for the Facebook SDK (com.facebook.HttpMethod); not the real library.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
