/*
 * An ApiException whose message names the missing field, as AppConfig does with "version".
 */
package com.drabetro.mobile.exception;

/**
 * A reply lacks a field that the object built from it needs.
 */
public class DataParseException extends ApiException {

    private static final long serialVersionUID = 1L;

    public DataParseException(String message) {
        super(message);
    }
}
