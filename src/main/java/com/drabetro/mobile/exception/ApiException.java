/*
 * A checked exception for server calls; because its subclasses extend it, a caller can catch every
 * reply failure in one place.
 */
package com.drabetro.mobile.exception;

/**
 * A call to the news server failed or its reply could not be used.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }
}
