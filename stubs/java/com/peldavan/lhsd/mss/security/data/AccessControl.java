/*
 * Replacement for the IAccessControl that the maker's DSS hands out: one transaction's action codes
 * and access flags.
 */
package com.peldavan.lhsd.mss.security.data;

import com.peldavan.omni.security.IAccessControl;

import java.io.Serializable;

public class AccessControl implements IAccessControl, Serializable {

    private static final long serialVersionUID = 1L;

    private final String transactionName;
    private final Character[] actionCodes;
    private final int[] accessFlags;

    public AccessControl(String transactionName, Character[] actionCodes, int[] accessFlags) {
        this.transactionName = transactionName;
        this.actionCodes = actionCodes;
        this.accessFlags = accessFlags;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public Character[] getActionCodes() {
        return actionCodes;
    }

    public boolean hasActionCode(char aCode) {
        for (int i = 0; i < actionCodes.length; i++) {
            if (actionCodes[i].charValue() == aCode) {
                return true;
            }
        }
        return false;
    }

    /** @param index 0-based; out of range gives 0 */
    public int getAccessFlag(int index) {
        return index >= 0 && index < accessFlags.length ? accessFlags[index] : 0;
    }

    public int getAccessFlagCount() {
        return accessFlags.length;
    }
}
