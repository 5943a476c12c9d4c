/*
 * Exercises LoginHelper against the server started by TestSettings.startStandIn and against
 * settings rewritten with TestSettings.load. The tests cover login statuses, the cached
 * application token, station and department lookup, the sign-on status read from a URL, rebuilding
 * the session user from a cookie, the redirect URL, and the app version. The @Before reloads the
 * shipped settings, so each test's changes are undone before the next test.
 */
package com.peldavan.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.peldavan.web.TestSettings;
import com.peldavan.web.login.bean.GenericUser;
import com.peldavan.web.login.bean.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class LoginHelperTest {

    @Before
    public void standIn() throws Exception {
        // The server starts once per run, but the settings are re-read before every test.
        TestSettings.startStandIn();
    }

    @Test
    public void loginAnswersEachBrokerStatus() throws Exception {
        // Each account and password pair is expected to give a fixed status code: 0 with a token,
        // then 1, 2 and 3 for the other pairs.
        assertNotNull(LoginHelper.login("1234567", "secret1", null).getToken());
        assertEquals(0, LoginHelper.login("1234567", "secret1", null).getStatus());
        assertEquals(1, LoginHelper.login("7654321", "oldpass1", null).getStatus());
        assertEquals(2, LoginHelper.login("1234567", "wrong", null).getStatus());
        assertEquals(3, LoginHelper.login("5555555", "secret3", null).getStatus());
        // Port 1 has no listener, so the login cannot connect and the expected status is -1.
        TestSettings.load("ixpress.port", "1");
        assertEquals(-1, LoginHelper.login("1234567", "secret1", null).getStatus());
        // load always starts from the shipped file, so the port change above is gone and only the
        // hostname is missing here; this case is expected to give 999.
        TestSettings.load("ixpress.hostname", null);
        assertEquals(999, LoginHelper.login("1234567", "secret1", null).getStatus());
    }

    @Test
    public void applicationTokenIsCachedUntilRefreshed() {
        // The no-argument form and the form with id and password return the same cached token.
        // refreshApplicationToken replaces it, and later calls return the new one.
        String token = LoginHelper.getApplicationToken();
        assertNotNull(token);
        assertEquals(token, LoginHelper.getApplicationToken("YOUR_APP_ID", "YOUR_APP_PASSWORD"));
        String refreshed = new LoginHelper().refreshApplicationToken("YOUR_APP_ID", "YOUR_APP_PASSWORD");
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, LoginHelper.getApplicationToken());
    }

    @Test
    public void stationAndDepartmentComeFromOgh05() {
        User user = new GenericUser("1234567");
        // A known id gets both station and department; an unknown id leaves both null.
        LoginHelper.setStationDepartment(user);
        assertEquals("DFW", user.getStation());
        assertEquals("0420", user.getDepartment());
        User unknown = new GenericUser("9999999");
        LoginHelper.setStationDepartment(unknown);
        assertNull(unknown.getStation());
        assertNull(unknown.getDepartment());
    }

    @Test
    public void oblixStatusGreenRedOtherOrUnreachable() throws Exception {
        // With the shipped settings, the status URL is expected to report up. A temp file's URL
        // then serves as the status URL: RED or YELLOW both count as down, as does a URL where
        // nothing answers.
        assertTrue(LoginHelper.isOblixUp());
        File status = File.createTempFile("oblix", ".txt");
        status.deleteOnExit();
        Files.write(status.toPath(), "RED\n".getBytes());
        TestSettings.load("wsso.status.url", status.toURI().toString());
        assertFalse(LoginHelper.isOblixUp());
        Files.write(status.toPath(), "YELLOW\n".getBytes());
        assertFalse(LoginHelper.isOblixUp());
        TestSettings.load("wsso.status.url", "http://localhost:1/status");
        assertFalse(LoginHelper.isOblixUp());
    }

    @Test
    public void loggedInUserIsRebuiltFromTheOblixCookie() {
        String token = LoginHelper.login("1234567", "secret1", null).getToken();
        HttpServletRequest request = TestSettings.requestWithSession();
        when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("ObSSOCookie", token)});
        // With no user in the session, the user is expected to be rebuilt from the ObSSOCookie
        // token, with id, token, LDAP source, station and department filled in.
        User user = LoginHelper.getLoggedInUser(request, new GenericUser());
        assertEquals("1234567", user.getEmpId());
        assertEquals(token, user.getToken());
        assertEquals("AuthenticationMethodLDAP", user.getAuthenticationSource());
        assertEquals("DFW", user.getStation());
        assertEquals("0420", user.getDepartment());

        HttpServletRequest bad = TestSettings.requestWithSession();
        when(bad.getCookies()).thenReturn(new Cookie[] {new Cookie("ObSSOCookie", "forged")});
        // A forged token gives null.
        assertNull(LoginHelper.getLoggedInUser(bad, new GenericUser()));
        User set = new GenericUser("1234567");
        // Once a user is in the session, that same object comes back even with the forged cookie,
        // so the session is checked before the cookie.
        LoginHelper.setLoggedInUser(bad, set);
        assertSame(set, LoginHelper.getLoggedInUser(bad, new GenericUser()));
    }

    @Test
    public void redirectUrlAndAppVersion() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/security/login"));
        // The expected value is the full return URL, encoded, as pageRedirect.jsp's path
        // parameter, with the given path following /security.
        assertEquals("pageRedirect.jsp?path=" + StringUtils.encode("http://localhost:8080/security/login?action=oblix"),
            LoginHelper.getRedirectURL(request, "/login?action=oblix"));
        ServletContext context = mock(ServletContext.class);
        // Without build.properties the mock stream is null and the version is "?.?"; with the
        // file, app.version is read.
        assertEquals("?.?", LoginHelper.getAppVersion(context));
        when(context.getResourceAsStream("/WEB-INF/classes/build.properties"))
            .thenReturn(new ByteArrayInputStream("app.version=2.1".getBytes()));
        assertEquals("2.1", LoginHelper.getAppVersion(context));
    }
}
