/*
 * Drives GenericLoginServlet the way a container would: init with mocked web.xml parameters, then
 * doGet for the login page and the single sign-on return, and doPost for the IMS form. Each test
 * checks where the request went: a forward to the login template with a LoginBean, or a redirect,
 * along with the user stored under "sessionUser". Before each test, the shared settings are
 * reloaded from the shipped file. The sign-on tests post a real HTTP form to the local server on
 * port 9082 and feed the cookies it answers with back into the request.
 */
package com.peldavan.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.peldavan.web.TestSettings;
import com.peldavan.web.login.bean.LoginBean;
import com.peldavan.web.login.bean.User;

import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class GenericLoginServletTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh servlet, request
     * and response, and verify counts start from zero.
     */
    private final GenericLoginServlet servlet = new GenericLoginServlet();
    /**
     * The request comes from TestSettings.requestWithSession, so attributes the servlet puts in
     * the session can be read back by sessionUser.
     */
    private final HttpServletRequest request = loginRequest();
    private final HttpServletResponse response = mock(HttpServletResponse.class);

    /** The container's part: web.xml's parameters, then init(). */
    @Before
    public void init() throws Exception {
        // Reloads the PropertyManager from the shipped file for every test, which undoes any
        // TestSettings.load made by an earlier test; the server itself starts only once per run.
        TestSettings.startStandIn();
        ServletContext context = mock(ServletContext.class);
        when(context.getInitParameter("propertiesFile")).thenReturn("/WEB-INF/security.properties");
        // Maps the context's properties path to the shipped file, so the servlet reads the same
        // settings the tests load.
        when(context.getRealPath("/WEB-INF/security.properties")).thenReturn(TestSettings.SHIPPED);
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(context);
        // These init parameters name the pages when the settings leave them out, as
        // initParametersNameThePagesWhenTheSettingsDoNot checks.
        when(config.getInitParameter(LoginServlet.LOGIN_TEMPLATE)).thenReturn("/login.jsp");
        when(config.getInitParameter(LoginServlet.POST_LOGIN_SUCCESS)).thenReturn("/welcome.jsp");
        servlet.init(config);
    }

    /** @return a request to /security/login, as the container hands it on */
    private static HttpServletRequest loginRequest() {
        HttpServletRequest request = TestSettings.requestWithSession();
        when(request.getContextPath()).thenReturn("/security");
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/security/login"));
        // Each dispatcher lookup returns a mock, so a forward does nothing and only the call is
        // recorded.
        when(request.getRequestDispatcher(anyString())).thenReturn(mock(RequestDispatcher.class));
        return request;
    }

    private void param(String name, String value) {
        // Parameters that are not stubbed return null from the mock, which the servlet sees as
        // absent.
        when(request.getParameter(name)).thenReturn(value);
    }

    private void imsLogin(String userId, String password) throws Exception {
        param("action", "ims");
        param("imsOverride", "true");
        param("USER_ID", userId);
        param("PASSWORD", password);
        servlet.doPost(request, response);
    }

    private LoginBean loginPage() {
        return loginPage(request);
    }

    /** @return the bean the request was forwarded to the login template with */
    private static LoginBean loginPage(HttpServletRequest request) {
        // verify expects exactly one call by default, so the check fails if the request was
        // forwarded with a bean more than once. Verification does not use up calls, so calling
        // this twice on one request is fine.
        ArgumentCaptor<Object> bean = ArgumentCaptor.forClass(Object.class);
        verify(request).setAttribute(eq("loginBean"), bean.capture());
        verify(request).getRequestDispatcher("/login.jsp");
        return (LoginBean) bean.getValue();
    }

    private User sessionUser() {
        return (User) request.getSession(true).getAttribute("sessionUser");
    }

    @Test
    public void loginPageShowsTheOblixFormOrTheImsForm() throws Exception {
        // goToPage is expected both inside the return URL's action parameter and in the goto
        // string of the sign-on form.
        param("goToPage", "/report.jsp");
        servlet.doGet(request, response);
        LoginBean oblix = loginPage();
        assertTrue(oblix.isOblix());
        assertEquals("http://localhost:9082/oblix/login", oblix.getFormPostURL());
        // The expected tail is ?action=oblix|/report.jsp, with '?' and '=' percent-encoded once
        // and the slash of goToPage encoded twice: %2F becomes %252F.
        assertTrue(oblix.getFormOblixRedirectURL().endsWith("%3Faction%3Doblix|%252Freport.jsp"));
        assertEquals("&goToPage=%2Freport.jsp", oblix.getOblixGoto());
        assertEquals("http://localhost:9082/oblix/password/change", oblix.getFormPasswordChange());
        verify(request).setAttribute("userIDParam", "USER_ID");

        HttpServletRequest ims = loginRequest();
        // On the same servlet, a request with imsOverride is expected to get the IMS form, which
        // posts to the relative path "login".
        when(ims.getParameter("imsOverride")).thenReturn("true");
        servlet.doGet(ims, response);
        assertFalse(loginPage(ims).isOblix());
        assertEquals("login", loginPage(ims).getFormPostURL());
    }

    @Test
    public void imsLoginRedirectsWithStationAndDepartment() throws Exception {
        // goToPage starts with two slashes. The expected redirect keeps a single slash after the
        // context path, so the target stays under /security.
        param("goToPage", "//evil.example/x");
        imsLogin("1234567", "secret1");
        verify(response).sendRedirect("/security/evil.example/x");
        assertEquals("AuthenticationMethodRACF", sessionUser().getAuthenticationSource());
        assertEquals("DFW", sessionUser().getStation());
        assertEquals("0420", sessionUser().getDepartment());
    }

    @Test
    public void initParametersNameThePagesWhenTheSettingsDoNot() throws Exception {
        // Null values remove both page keys from a temporary copy of the settings, which leaves
        // only the init parameters to name the success page.
        TestSettings.load("login.template", null, "login.success.page", null);
        imsLogin("1234567", "secret1");
        verify(response).sendRedirect("/security/welcome.jsp");
    }

    @Test
    public void imsLoginFailuresShowTheirMessage() throws Exception {
        // A wrong password keeps the user on the IMS form with a message, and no user is stored in
        // the session.
        imsLogin("1234567", "wrong");
        assertEquals("Invalid user id or password.", loginPage().getMessage());
        assertFalse(loginPage().isOblix());
        assertNull(sessionUser());
    }

    @Test
    public void revokedUserIsToldToCallDataProtection() throws Exception {
        imsLogin("5555555", "secret3");
        assertTrue(loginPage().getMessage().contains("Data Protection"));
    }

    @Test
    public void expiredPasswordAsksForANewOneThatThenLogsIn() throws Exception {
        // The first post is expected to return to the login page with the expired flag set. The
        // second post on the same request adds NEW_PASSWORD; the earlier stubs stay in place, so
        // the same id and old password are sent again.
        imsLogin("7777777", "oldpass2");
        assertTrue(loginPage().isPasswordExpired());
        param("NEW_PASSWORD", "newpass2");
        servlet.doPost(request, response);
        verify(response).sendRedirect("/security/welcome.jsp");
        assertEquals("CLT", sessionUser().getStation());
    }

    /** Posts the Oblix form to the sign-on stand-in; returns its cookies, and checks it sends the browser back. */
    private Cookie[] oblixForm(String userId, String password) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL("http://localhost:9082/oblix/login").openConnection();
        // Redirects are not followed, so the Location header and cookies of this one answer can be
        // read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("USER_ID=" + userId + "&PASSWORD=" + password + "&formOblixRedirectURL=x.jsp").getBytes());
        }
        // The server is expected to send the browser to formOblixRedirectURL, resolved against its
        // own path.
        assertEquals("http://localhost:9082/oblix/x.jsp", form.getHeaderField("Location"));
        // Cookies with empty values are dropped; the rest become servlet Cookies, as a browser
        // would send them back.
        List<HttpCookie> cookies = form.getHeaderFields().get("Set-cookie").stream()
            .map(header -> HttpCookie.parse(header).get(0)).filter(c -> !c.getValue().isEmpty()).collect(Collectors.toList());
        return cookies.stream().map(c -> new Cookie(c.getName(), c.getValue())).toArray(Cookie[]::new);
    }

    @Test
    public void oblixReturnLogsInAndKeepsGoToPageInsideTheContext() throws Exception {
        when(request.getCookies()).thenReturn(oblixForm("1234567", "secret1"));
        // The action carries goToPage after '|', encoded twice. Decoded, it starts with two
        // slashes, and the redirect is expected to stay under the context path.
        param("action", "oblix|%252F%252Fevil.example%252Freport.jsp");
        servlet.doGet(request, response);
        verify(response).sendRedirect("/security/evil.example/report.jsp");
        assertEquals("AuthenticationMethodLDAP", sessionUser().getAuthenticationSource());
        assertEquals("DFW", sessionUser().getStation());
        ArgumentCaptor<Cookie> cleared = ArgumentCaptor.forClass(Cookie.class);
        // Exactly one cookie is expected on the response: ObUserAttributes, for the sign-on cookie
        // domain and the root path.
        verify(response).addCookie(cleared.capture());
        assertEquals("ObUserAttributes", cleared.getValue().getName());
        assertEquals(OblixLogin.OBLIX_SSO_COOKIE_DOMAIN, cleared.getValue().getDomain());
        assertEquals("/", cleared.getValue().getPath());
    }

    @Test
    public void oblixReturnNamingAnotherUserThanTheTokenIsRefused() throws Exception {
        // The token is valid for 1234567, but the attributes cookie is rewritten to name another
        // uid. The servlet is expected to refuse the mismatch and store no user.
        Cookie[] cookies = oblixForm("1234567", "secret1");
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals("ObUserAttributes")) {
                cookie.setValue("uid%3D7654321");
            }
        }
        when(request.getCookies()).thenReturn(cookies);
        param("action", "oblix");
        servlet.doGet(request, response);
        assertEquals("The Oblix login could not be verified.", loginPage().getMessage());
        assertNull(sessionUser());
    }

    @Test
    public void oblixReturnWithErrorOrNoCookies() throws Exception {
        // A failed sign-on still answers with cookies, and the servlet is expected to read the
        // failure from them.
        when(request.getCookies()).thenReturn(oblixForm("1234567", "wrong"));
        param("action", "oblix");
        servlet.doGet(request, response);
        assertEquals("Oblix login failed: invalid user id or password.", loginPage().getMessage());

        // getCookies is not stubbed on this request, so it returns null, which is the no-cookies
        // case.
        HttpServletRequest none = loginRequest();
        when(none.getParameter("action")).thenReturn("oblix");
        servlet.doGet(none, response);
        assertEquals("No cookies were returned for an attempted login.", loginPage(none).getMessage());
    }
}
