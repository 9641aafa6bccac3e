/*
 * Also outside ApiException, so a caller has to catch it on its own.
 */
package com.drabetro.mobile.exception;

/**
 * The server answered with an HTTP error instead of a reply.
 */
public class ResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResponseException(String message) {
        super(message);
    }
}
