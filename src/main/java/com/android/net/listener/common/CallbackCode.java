package com.android.net.listener.common;

/**
 * How a request ended: success, or which of the failure paths it took.
 */
public enum CallbackCode {
    /** server code 200 and data parsed */
    SUCCESS,
    /** no connection, or the connection broke */
    NETWORK_ERROR,
    /** HTTP status other than 200 */
    HTTP_ERROR,
    /** envelope code other than 200 */
    SERVER_ERROR,
    /** body or data is not the JSON the listener expects */
    PARSE_ERROR
}
