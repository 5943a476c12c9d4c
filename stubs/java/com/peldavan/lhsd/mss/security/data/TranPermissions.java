/*
 * Replacement for the maker's TranPermissions: a user's DSS permissions, transaction name to
 * IAccessControl.
 */
package com.peldavan.lhsd.mss.security.data;

import com.peldavan.omni.security.IAccessControl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TranPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map permissions = new HashMap();

    public void put(String transaction, Object accessControl) {
        permissions.put(transaction, accessControl);
    }

    public Set keySet() {
        return permissions.keySet();
    }

    /** @throws ClassCastException the entry is not an IAccessControl */
    public IAccessControl get(String transaction) {
        return (IAccessControl) permissions.get(transaction);
    }
}
