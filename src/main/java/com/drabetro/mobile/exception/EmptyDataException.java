/*
 * An ApiException with no message; catching ApiException also catches it.
 */
package com.drabetro.mobile.exception;

/**
 * A reply carries an empty data list.
 */
public class EmptyDataException extends ApiException {

    private static final long serialVersionUID = 1L;

    public EmptyDataException() {
        super();
    }
}
