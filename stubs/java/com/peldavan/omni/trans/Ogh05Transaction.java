/*
 * Replacement for the maker's Ogh05Transaction: the OGH05 employee look-up on the mainframe,
 * run through the iXpress broker (here the stand-in server in stubs/).
 */
package com.peldavan.omni.trans;

import com.peldavan.omni.framework.trans.BrokerException;
import com.peldavan.omni.framework.trans.OmniException;
import com.peldavan.stubs.FormPost;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class Ogh05Transaction {

    private String document;
    private String hostName;
    private int port;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private Vector results;

    public void setDocument(String document) {
        this.document = document;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAutoComplete(boolean autoComplete) {
        fields.put("autoComplete", String.valueOf(autoComplete));
    }

    public void setUserID(String userID) {
        fields.put("userID", userID);
    }

    public void setToken(String token) {
        fields.put("token", token);
    }

    public void setAction(char action) {
        fields.put("action", String.valueOf(action));
    }

    public void setActionID(char actionID) {
        fields.put("actionID", String.valueOf(actionID));
    }

    public void putValue(String name, String value) {
        fields.put(name, value);
    }

    /**
     * Runs the transaction.
     *
     * @throws BrokerException the broker cannot be reached
     * @throws OmniException the transaction answered with an error
     */
    public void invoke() throws BrokerException, OmniException {
        Properties answer;
        try {
            answer = FormPost.postForProperties("http://" + hostName + ":" + port + "/" + document, fields);
        } catch (IOException e) {
            throw new BrokerException("iXpress broker not reachable", e);
        }
        if (answer.getProperty("error") != null) {
            throw new OmniException(answer.getProperty("error") + ": " + answer.getProperty("errorMessage"));
        }
        results = new Vector();
        for (int i = 0; answer.getProperty("result." + i) != null; i++) {
            results.add(answer.getProperty("result." + i));
        }
    }

    /** @return the result lines of the last invoke */
    public Vector getResults() {
        return results;
    }
}
