/*
 * Extends Exception, not ApiException, so catching ApiException does not catch it.
 */
package com.drabetro.mobile.exception;

/**
 * A request could not be sent (no connection, unreadable file).
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
