/*
 * Turns the single sign-on cookies sent with a login request into a logged-in session user.
 * getOblixInfo scans the request cookies and expires the attribute and error-message cookies in
 * the response. It takes the user id from the attribute cookie and accepts the SSO cookie only
 * when getTokenUserId, which asks a remote servlet whose token it is, names that same user. On
 * success the user gets the token and the LDAP authentication source and is stored in the session
 * under LoginServlet.LOGGED_IN_USER; otherwise a message is returned and that attribute is not
 * set.
 */
package com.peldavan.web.login;

import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.omni.ejb.trans.ReceiveBuffer;
import com.peldavan.omni.ejb.trans.SendBuffer;
import com.peldavan.omni.ejb.trans.ServletTransaction;
import com.peldavan.omni.framework.trans.OmniException;
import com.peldavan.web.login.bean.LoginBean;
import com.peldavan.web.login.bean.User;
import com.peldavan.web.util.StringUtils;

import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Reads the Oblix single sign-on cookies into the login bean's user.
 */
public class OblixLogin {

    private static final Logger logger = LogManager.getLogger(OblixLogin.class);

    protected static final String USE_OBLIX_MESSAGE = "Please enter your Oblix (LDAP) User Id and Password";
    public static final String AUTH_METHOD_LDAP = "AuthenticationMethodLDAP";

    /**
     * Keys looked up in PropertyManager; getTokenUserId reads the unsecure host, the unsecure port
     * and the path keys.
     */
    protected static final String OBLIX_HOSTNAME = "wsso.hostname";
	protected static final String OBLIX_PORT = "wsso.port";
	public static final String OBLIX_HOSTNAME_UNSECURE = "wsso.hostname.unsecure";
    public static final String OBLIX_PORT_UNSECURE = "wsso.port.unsecure";
    public static final String OBLIX_PATH = "wsso.path";
    protected static final String OBLIX_REDIRECT_EXTENSION = "wsso.redirect.extention";
    protected static final String OBLIX_PASSWORD_CHANGE = "wsso.password.change";
    protected static final String OBLIX_PASSWORD_FORGOT = "wsso.password.forgot";
    
    /**
     * Cookie names are matched ignoring case in getOblixInfo.
     */
    public static final String OBLIX_SSO_COOKIE = "ObSSOCookie";
    public static final String OBLIX_ATTRIBUTES = "ObUserAttributes";
    public static final String OBLIX_MESSAGE = "ObErrorMessage";
    
    /**
     * A browser deletes a cookie only when the domain and path sent with the expired copy match
     * the ones it was set with.
     */
    public static final String OBLIX_SSO_COOKIE_DOMAIN = ".company.example";
    public static final String OBLIX_SSO_COOKIE_PATH = "/";
    

    /**
     * Extracts the user id and SSO token from the Oblix cookies.
     *
     * @return an error message, or null if the login succeeded
     */
    protected static String getOblixInfo(HttpServletRequest request, HttpServletResponse response, LoginBean loginBean) {

        // Creates the session if there is none, so that a successful login has somewhere to store
        // the user.
        HttpSession session = request.getSession(true);
        User sessionUser = loginBean.getUser();
        String message = null;
        String userId = null;
        String token = null;
        Cookie ObUserAttributes = null;
        Cookie ObSSOCookie = null;
        Cookie ObErrorMessage = null;

        Cookie myCookies[] = request.getCookies();

        if (myCookies != null) {
            for (int i = 0; i < myCookies.length; i++) {
                Cookie cookie = myCookies[i];
                logger.debug("Cookie: [" + cookie.getName() + "]");
                if (cookie.getName().equalsIgnoreCase(OBLIX_ATTRIBUTES)) {
                    ObUserAttributes = cookie;
                    // A max age of 0 added to the response tells the browser to delete the cookie;
                    // the object is still kept so its value can be read below.
                    ObUserAttributes.setMaxAge(0);
                    ObUserAttributes.setDomain(OBLIX_SSO_COOKIE_DOMAIN);
                    ObUserAttributes.setPath(OBLIX_SSO_COOKIE_PATH);
                    response.addCookie(ObUserAttributes);
                } else if (cookie.getName().equalsIgnoreCase(OBLIX_SSO_COOKIE)) {
                    // The SSO cookie is only read, never expired, so it stays in the browser.
                    ObSSOCookie = cookie;
                } else if (cookie.getName().equalsIgnoreCase(OBLIX_MESSAGE)) {
                    ObErrorMessage = cookie;
                    ObErrorMessage.setMaxAge(0);
                    ObErrorMessage.setDomain(OBLIX_SSO_COOKIE_DOMAIN);
                    ObErrorMessage.setPath(OBLIX_SSO_COOKIE_PATH);
                    response.addCookie(ObErrorMessage);
                }
            }
        }

        // Example: a decoded value "uid=12345|cn=x" gives the first token "uid=12345", which
        // splits into "uid" and "12345", so userId is "12345". The emp id is set even if the login
        // later fails.
        if (ObUserAttributes != null) {
            // first "name=value" pair of the attribute cookie holds the user id
            StringTokenizer st = new StringTokenizer(StringUtils.decode(ObUserAttributes.getValue()), "|");
            if (st.hasMoreTokens()) {
                st = new StringTokenizer(st.nextToken(), "=");
                st.nextToken();
                userId = st.nextToken();
                sessionUser.setEmpId(userId);
            }
        }

        // Success needs all four conditions; because of short-circuiting, the remote check in
        // getTokenUserId runs only when the first three hold.
        if ((userId != null) && (ObSSOCookie != null) && (ObErrorMessage == null)
                && userId.equals(getTokenUserId(ObSSOCookie.getValue()))) {
            token = ObSSOCookie.getValue();
            sessionUser.setToken(token);
            sessionUser.setAuthenticationSource(AUTH_METHOD_LDAP);
        } else if (ObErrorMessage != null) {
            message = StringUtils.decode(ObErrorMessage.getValue());
        } else if ((userId != null) && (ObSSOCookie != null)) {
            message = "The Oblix login could not be verified.";
        } else {
            message = "No cookies were returned for an attempted login.";
        }
        // The user goes into the session only when no message was set.
        if (message == null) {
            session.setAttribute(LoginServlet.LOGGED_IN_USER, sessionUser);
            logger.debug("userID: " + userId);
        }
        return message;
    }

    /**
     * Asks the WSSO server whose SSO token this is.
     *
     * @return the token's user id, or null if the token is not valid
     */
    private static String getTokenUserId(String token) {
        // Sends the token as USSO_TOKEN to the servlet at the configured host, port and path. An
        // OmniException is logged and yields null, which makes the comparison in getOblixInfo
        // fail.
        PropertyManager pm = PropertyManager.getInstance();
        SendBuffer sb = new SendBuffer();
        sb.putValue("USSO_TOKEN", token);
        ServletTransaction trans = new ServletTransaction();
        trans.setHostname(pm.getProperty(OBLIX_HOSTNAME_UNSECURE));
        trans.setPort(pm.getProperty(OBLIX_PORT_UNSECURE));
        trans.setServlet(pm.getProperty(OBLIX_PATH));
        trans.setSendBuffer(sb);
        try {
            trans.invoke();
            ReceiveBuffer rb = (ReceiveBuffer) trans.getResults();
            // Only a blank-character return code counts as valid; any other code falls through to
            // null.
            if (rb.getReturnCode() == ' ') {
                return (String) rb.getResults().get("USSO_USER_ID");
            }
        } catch (OmniException e) {
            logger.error("Error validating the Oblix cookie", e);
        }
        return null;
    }
}
