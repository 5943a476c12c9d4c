/*
 * Replacement for the maker's ReceiveBuffer: the answer of a ServletTransaction.
 */
package com.peldavan.omni.ejb.trans;

import java.util.Map;

public class ReceiveBuffer {

    private final char returnCode;
    private final String error;
    private final String errorText;
    private final Map results;

    ReceiveBuffer(char returnCode, String error, String errorText, Map results) {
        this.returnCode = returnCode;
        this.error = error;
        this.errorText = errorText;
        this.results = results;
    }

    /** @return ' ' when the request was valid */
    public char getReturnCode() {
        return returnCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorText() {
        return errorText;
    }

    /** @return every value of the answer by name */
    public Map getResults() {
        return results;
    }
}
