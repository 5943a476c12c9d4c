/*
 * Replacement for the maker's LoadPropertiesHelper: finds the web app's properties file.
 */
package com.peldavan.lhsd.util;

import javax.servlet.ServletContext;

public class LoadPropertiesHelper {

    /** Context parameter of web.xml naming the properties file, relative to the web app. */
    public static final String PROPERTIES_FILE_PARAM = "propertiesFile";

    /** @return the real path of the file named by the context parameter */
    public static String getPropertyFileName(ServletContext context) {
        return context.getRealPath(context.getInitParameter(PROPERTIES_FILE_PARAM));
    }
}
