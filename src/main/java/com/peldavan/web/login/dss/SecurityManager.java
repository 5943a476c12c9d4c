/*
 * Holds the access controls granted to a user, keyed by transaction name, and answers questions
 * about them. add stores an IAccessControl under its transaction name, replacing any earlier
 * control with that name, then logs what was stored by running the query methods on it. Each query
 * trims the name before lookup and returns false, 0 or an empty Vector when nothing is stored
 * under it. The backing Hashtable synchronizes individual calls, and SecurityUtils keeps instances
 * in the HTTP session.
 */
package com.peldavan.web.login.dss;

import com.peldavan.omni.security.IAccessControl;
import com.peldavan.omni.security.IAccessManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class is used for storing access data. It also allows access to data through methods.
 *
 */
public class SecurityManager implements IAccessManager, Serializable {

    /**
     * Buffer length for string building
     */
    private static final int BUFFER_LENGTH = 256;


     /*
      * Hash table which stores the access controls.
     */
    private Hashtable _accessControls = new Hashtable();

    /**
     * Used only by add.
     */
    private static final Logger logger = LogManager.getLogger(SecurityManager.class);


    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#add(com.peldavan.omni.security.IAccessControl)
     */
    public void add(IAccessControl ac) {
        // The name is stored as given, while lookups trim their argument, so names should arrive
        // already trimmed. A null transaction name makes Hashtable throw NullPointerException.
        _accessControls.put(ac.getTransactionName(), ac);
        String transName = ac.getTransactionName();
        StringBuffer msg = new StringBuffer(BUFFER_LENGTH);
        msg.append("Adding ").append(transName).append("... ");
        // These lookups run right after the put, so the log shows exactly what the stored control
        // answers.
        msg.append("hasAccess: ").append(hasAccess(transName));
        Vector actionCodes = getActionCodes(transName);
        msg.append(", actionCodes: ").append(actionCodes.toString());
        Vector accessFlags = getAccessFlags(ac.getTransactionName());
        msg.append(", accessFlags: ").append(accessFlags.toString());
        logger.info(msg.toString());

    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#remove(com.peldavan.omni.security.IAccessControl)
     */
    public void remove(IAccessControl ac) {
        // Removes whatever control is stored under that name, which may not be ac itself.
        _accessControls.remove(ac.getTransactionName());
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#clear()
     */
    public void clear() {
        _accessControls.clear();
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#hasAccess(java.lang.String)
     */
    public boolean hasAccess(String transName) {

        boolean retVal = false;
        // A null transName throws NullPointerException from trim.
        Object obj = _accessControls.get(transName.trim());

        if ((obj != null) && (obj instanceof IAccessControl)) {
            retVal = true;
        }

        return retVal;
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#hasActionCode(java.lang.String, char)
     */
    public boolean hasActionCode(String transName, char actionCode) {

        boolean retVal = false;
        Object obj = _accessControls.get(transName.trim());

        if (obj instanceof IAccessControl) {
            IAccessControl ac = (IAccessControl) obj;
            if (ac != null) {
                retVal = ac.hasActionCode(actionCode);
            }
        }

        return retVal;
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#getAccessFlag(java.lang.String, int)
     */
    public int getAccessFlag(String transName, int index) {

        // The index is 1-based: getAccessFlag("T", 3) returns ac.getAccessFlag(2). An index of 0
        // or below, or an unknown name, returns 0.
        int retVal = 0;
        Object obj = _accessControls.get(transName.trim());

        // accessFlag is 1 based.

        if ((index > 0) && (obj instanceof IAccessControl)) {
            IAccessControl ac = (IAccessControl) obj;

            if (ac != null) {
                index--;
                retVal = ac.getAccessFlag(index);
            }

        }

        return retVal;
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#getActionCodes(java.lang.String)
     */
    public Vector getActionCodes(String transName) {

        // Builds a new Vector on each call and copies the codes in order, so changing the result
        // does not touch the stored control.
        Vector retVal = new Vector();
        Object obj = _accessControls.get(transName.trim());

        if (obj instanceof IAccessControl) {

            IAccessControl ac = (IAccessControl) obj;

            if (ac != null) {

                Character[] codes = ac.getActionCodes();

                for (int i = 0; i < codes.length; i++) {
                    retVal.add(codes[i]);
                }
            }

        }

        return retVal;
    }

    /* (non-Javadoc)
     * @see com.peldavan.omni.security.IAccessManager#getAccessFlags(java.lang.String)
     */
    public Vector getAccessFlags(String transName) {

        // Holds one Integer per flag, for positions 0 to count-1.
        Vector retVal = new Vector();
        Object obj = _accessControls.get(transName.trim());

        if (obj instanceof IAccessControl) {

            IAccessControl ac = (IAccessControl) obj;
            int count = 0;

            if (ac != null) {
                count = ac.getAccessFlagCount();
            }

            for (int i = 0; i < count; i++) {
                retVal.add(new Integer(ac.getAccessFlag(i)));
            }

        }

        return retVal;
    }

    /**
     * Returns all the transationgAttributes added in the SecurityManager
     * 
     * @return a Collection containing all transationgAttribute s
     */
    public Collection getAllTransactionAttributes() {
        // Hashtable.values() is a live view, so later add, remove or clear calls show up in the
        // returned collection.
        return _accessControls.values();
    }

}
