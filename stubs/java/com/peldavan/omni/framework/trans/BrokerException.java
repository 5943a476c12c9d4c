/*
 * Replacement for the maker's BrokerException: the iXpress broker could not be reached.
 */
package com.peldavan.omni.framework.trans;

public class BrokerException extends Exception {

    public BrokerException(String message, Throwable cause) {
        super(message, cause);
    }
}
