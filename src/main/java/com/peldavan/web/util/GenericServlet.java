/*
 * Abstract servlet base that loads the application properties once at init. For every GET or POST,
 * it copies a few of those properties into request attributes and then hands the request to the
 * subclass's doProcess.
 */
package com.peldavan.web.util;

import com.peldavan.lhsd.util.LoadPropertiesHelper;
import com.peldavan.lhsd.util.PropertyManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GenericServlet extends HttpServlet
        {

    private static String ENVIRONMENT = "environment";
    private static String GTM_URL = "gtmURL";
    private static String DSS_URL = "dssURL";
    private static String APPLICATION_NAME_VARIABLE = "appName";
    private static String APPLICATION_NAME = "My Sample Application";
    public abstract void doProcess(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
    public void init() throws ServletException
    {

        // The properties file name comes from the servlet context. init must finish before
        // passInits can read values from the PropertyManager instance.
        String propertiesFile = LoadPropertiesHelper.getPropertyFileName(getServletContext());
        PropertyManager pm = PropertyManager.getInstance();
        pm.init(propertiesFile);

        super.init();
    }
    public void passInits(HttpServletRequest request)
    {

        PropertyManager pm = PropertyManager.getInstance();
        // Properties Load
        request.setAttribute(ENVIRONMENT, pm.getProperty(ENVIRONMENT));
        request.setAttribute(GTM_URL, pm.getProperty(GTM_URL));
        request.setAttribute(DSS_URL, pm.getProperty(DSS_URL));
        // Unlike the other attributes, appName is a fixed string rather than a property value.
        request.setAttribute(APPLICATION_NAME_VARIABLE, APPLICATION_NAME);

    }
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // The attributes are set before doProcess, so the subclass can read them; GET and POST run
        // identical code.
        passInits(req);
        doProcess(req, res);
    }
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException
    {
        passInits(req);
        doProcess(req, res);
    }
}
