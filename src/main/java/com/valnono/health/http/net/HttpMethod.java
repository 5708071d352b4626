package com.valnono.health.http.net;

/**
 * Request method for {@link HttpUtils}.
 */
public enum HttpMethod {
    POST
}
