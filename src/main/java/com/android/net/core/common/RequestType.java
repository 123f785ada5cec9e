package com.android.net.core.common;

/**
 * How HttpClient sends a request. Every caller posts a form.
 */
public enum RequestType {
    REQUEST_TYPE_POST
}
