/*
 * Checks the SecurityUtils access queries against a SecurityManager of AccessControl entries; each
 * entry holds a transaction name, action-code characters and integer flags. Before each test, one
 * manager is placed in a mocked session under both the transaction key and the system key, and
 * dss.app.transaction is set to SECMAIN for the application-level queries. A request without a
 * session gets no access. One test fills a manager with processDistributedSecurityData, using a
 * token from the login server and then a forged token.
 */
package com.peldavan.web.login.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.peldavan.lhsd.mss.security.data.AccessControl;
import com.peldavan.web.TestSettings;
import com.peldavan.web.login.bean.GenericUser;
import com.peldavan.web.login.bean.User;
import com.peldavan.web.util.LoginHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

public class SecurityUtilsTest {

    /**
     * The same manager sits under both session keys, so an entry added inside a test, such as
     * GROUP90, is visible through either key.
     */
    private final SecurityManager manager = new SecurityManager();
    private final HttpServletRequest request = mock(HttpServletRequest.class);

    /**
     * Splits the code string into one Character per letter ("ACDI" becomes A, C, D, I) and passes
     * the flags as varargs.
     */
    static AccessControl access(String transaction, String codes, int... flags) {
        Character[] actionCodes = new Character[codes.length()];
        for (int i = 0; i < codes.length(); i++) {
            actionCodes[i] = codes.charAt(i);
        }
        return new AccessControl(transaction, actionCodes, flags);
    }

    @Before
    public void sessionWithManager() throws Exception {
        // Names SECMAIN as the application's transaction, which getApplicationAccess and
        // hasApplicationAccess read.
        TestSettings.load("dss.app.transaction", "SECMAIN");
        manager.add(access("SECMAIN", "ACDI", 90, 7));
        manager.add(access("SECRPT", "I"));
        HttpSession session = mock(HttpSession.class);
        when(session.getAttribute(SecurityUtils.SECURITY_MANAGER_TRANS)).thenReturn(manager);
        when(session.getAttribute(SecurityUtils.SECURITY_MANAGER_SYS)).thenReturn(manager);
        // Only getSession(false) is stubbed, so the queries must look up the session without
        // creating one.
        when(request.getSession(false)).thenReturn(session);
    }

    @Test
    public void actionCodesGiveEachKindOfAccess() {
        assertTrue(SecurityUtils.hasAccess(request, "SECRPT"));
        assertFalse(SecurityUtils.hasAccess(request, "OTHER"));
        assertTrue(SecurityUtils.hasEditAccess(request, "SECMAIN"));
        assertTrue(SecurityUtils.hasAddAccess(request, "SECMAIN"));
        assertTrue(SecurityUtils.hasDeleteAccess(request, "SECMAIN"));
        assertTrue(SecurityUtils.hasViewAccess(request, "SECRPT"));
        assertFalse(SecurityUtils.hasEditAccess(request, "SECRPT"));
        assertFalse(SecurityUtils.hasAddAccess(request, "SECRPT"));
        assertFalse(SecurityUtils.hasDeleteAccess(request, "SECRPT"));
        assertFalse(SecurityUtils.hasViewAccess(request, "OTHER"));
        assertFalse(SecurityUtils.hasDeleteAccess(request, null));
        assertFalse(SecurityUtils.hasViewAccess(request, null));
    }

    @Test
    public void accessLevelIsTheFirstOrTheNthFlag() {
        // Flags count from 1: position 1 is 90 and position 2 is 7. Positions 3 and 0 fall outside
        // and give 0, as do a transaction with no flags and an unknown one.
        assertEquals(90, SecurityUtils.getAccessLevel(request, "SECMAIN"));
        assertEquals(7, SecurityUtils.getAccessLevel(request, "SECMAIN", 2));
        assertEquals(0, SecurityUtils.getAccessLevel(request, "SECMAIN", 3));
        assertEquals(0, SecurityUtils.getAccessLevel(request, "SECMAIN", 0));
        assertEquals(0, SecurityUtils.getAccessLevel(request, "SECRPT"));
        assertEquals(0, SecurityUtils.getAccessLevel(request, "OTHER"));
        // Application access is SECMAIN's first flag, 90, found through dss.app.transaction.
        assertEquals(90, SecurityUtils.getApplicationAccess(request));
        assertTrue(SecurityUtils.hasApplicationAccess(request));
    }

    @Test
    public void noSessionMeansNoAccess() {
        // getSession(false) on a fresh mock returns null.
        HttpServletRequest noSession = mock(HttpServletRequest.class);
        assertFalse(SecurityUtils.hasAccess(noSession, "SECMAIN"));
        assertFalse(SecurityUtils.hasEditAccess(noSession, "SECMAIN"));
        assertEquals(0, SecurityUtils.getAccessLevel(noSession, "SECMAIN"));
    }

    @Test
    public void subclassReadsSystemLevelFlagsAndGroups() {
        // GROUP90 has a ninth flag of 95, which SECMAIN and SECRPT lack, and it is the only entry
        // expected in the group list.
        manager.add(access("GROUP90", "I", 0, 0, 0, 0, 0, 0, 0, 0, 95));
        SecurityUtils utils = new SecurityUtils();
        assertEquals(7, utils.getAccessFlag(request, 2, "SECMAIN"));
        // The instance method gives -1 for a null transaction, where the static getAccessLevel
        // gives 0.
        assertEquals(-1, utils.getAccessFlag(request, 2, null));
        Set groups = utils.getSecurityGroupList(request);
        assertEquals(Collections.singleton("GROUP90"), groups);
    }

    /**
     * Puts a user with the given source and token into a session that keeps its attributes, then
     * has processDistributedSecurityData fill a new SecurityManager from it.
     */
    private static HttpServletRequest dssFor(String authSource, String token) {
        User user = new GenericUser("1234567");
        user.setAuthenticationSource(authSource);
        user.setToken(token);
        HttpServletRequest request = TestSettings.requestWithSession();
        request.getSession(true).setAttribute("sessionUser", user);
        SecurityUtils.processDistributedSecurityData(request.getSession(true), new SecurityManager());
        return request;
    }

    @Test
    public void dssPermissionsForRacfAndLdapUsersGoIntoTheSession() throws Exception {
        TestSettings.startStandIn();
        // One real token is used for both authentication sources, and both are expected to give
        // the same permissions.
        String token = LoginHelper.login("1234567", "secret1", null).getToken();
        for (String source : new String[] {"AuthenticationMethodRACF", "AuthenticationMethodLDAP"}) {
            HttpServletRequest request = dssFor(source, token);
            assertTrue(SecurityUtils.hasEditAccess(request, "SECMAIN"));
            assertTrue(SecurityUtils.hasViewAccess(request, "SECRPT"));
            assertEquals(10, SecurityUtils.getAccessLevel(request, "SECRPT"));
            assertTrue(SecurityUtils.hasApplicationAccess(request));
        }
        // A forged token still leaves a SecurityManager in the session, but it grants nothing.
        HttpServletRequest forged = dssFor("AuthenticationMethodRACF", "forged");
        assertTrue(forged.getSession(false).getAttribute(SecurityUtils.SECURITY_MANAGER_TRANS) instanceof SecurityManager);
        assertFalse(SecurityUtils.hasAccess(forged, "SECMAIN"));
    }

    @Test
    public void managerKeepsCodesAndOneBasedFlags() {
        AccessControl main = access("SECMAIN", "ACDI", 90, 7);
        // Spaces around the name are ignored in the lookup, so " SECMAIN " finds SECMAIN.
        assertTrue(manager.hasActionCode(" SECMAIN ", 'D'));
        assertFalse(manager.hasActionCode("SECRPT", 'C'));
        assertEquals(90, manager.getAccessFlag("SECMAIN", 1));
        // The manager's own getAccessFlag also counts from 1, so index 0 gives 0.
        assertEquals(0, manager.getAccessFlag("SECMAIN", 0));
        assertEquals(Arrays.asList('A', 'C', 'D', 'I'), manager.getActionCodes("SECMAIN"));
        assertEquals(Arrays.asList(90, 7), manager.getAccessFlags("SECMAIN"));
        assertTrue(manager.getAccessFlags("OTHER").isEmpty());
        // Counts the two transactions added in setup.
        assertEquals(2, manager.getAllTransactionAttributes().size());
        // remove receives a new AccessControl with the same contents, not the instance added in
        // setup, and SECMAIN is expected to be gone afterwards.
        manager.remove(main);
        assertFalse(manager.hasAccess("SECMAIN"));
        manager.clear();
        assertTrue(manager.getAllTransactionAttributes().isEmpty());
    }
}
