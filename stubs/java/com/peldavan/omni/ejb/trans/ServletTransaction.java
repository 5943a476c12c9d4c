/*
 * Replacement for the maker's ServletTransaction: sends a SendBuffer to a servlet (here the WSSO
 * token check of the stand-in server in stubs/) and reads back a ReceiveBuffer.
 */
package com.peldavan.omni.ejb.trans;

import com.peldavan.omni.framework.trans.OmniException;
import com.peldavan.stubs.FormPost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServletTransaction {

    private String hostname;
    private String port;
    private String servlet;
    private SendBuffer sendBuffer;
    private ReceiveBuffer results;

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setServlet(String servlet) {
        this.servlet = servlet;
    }

    public void setSendBuffer(SendBuffer sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    /** @throws OmniException the servlet cannot be reached */
    public void invoke() throws OmniException {
        Properties answer;
        try {
            answer = FormPost.postForProperties("http://" + hostname + ":" + port + "/" + servlet, sendBuffer.values);
        } catch (IOException e) {
            throw new OmniException("Servlet not reachable: " + servlet, e);
        }
        String returnCode = answer.getProperty("returnCode", "E");
        results = new ReceiveBuffer(returnCode.isEmpty() ? 'E' : returnCode.charAt(0),
            answer.getProperty("error"), answer.getProperty("errorText"), new HashMap<Object, Object>(answer));
    }

    /** @return the ReceiveBuffer of the last invoke */
    public Object getResults() {
        return results;
    }
}
