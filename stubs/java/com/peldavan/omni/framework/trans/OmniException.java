/*
 * Replacement for the maker's OmniException: the mainframe answered a transaction with an error.
 */
package com.peldavan.omni.framework.trans;

public class OmniException extends Exception {

    public OmniException(String message) {
        super(message);
    }

    public OmniException(String message, Throwable cause) {
        super(message, cause);
    }
}
