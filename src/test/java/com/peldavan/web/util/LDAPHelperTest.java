/*
 * Runs LDAPHelper.getUserProfile against an in-memory UnboundID directory loaded from an LDIF
 * file, and against a port where no server listens. Each case checks that the same User object
 * comes back and that only its department changes, and only for a found entry.
 */
package com.peldavan.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.peldavan.web.TestSettings;
import com.peldavan.web.login.bean.GenericUser;
import com.peldavan.web.login.bean.User;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.Test;

public class LDAPHelperTest {

    @Test
    public void readsTheDepartmentOfAFoundUserAndLeavesOthers() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=company,dc=example");
        // Port 0 asks for any free port; the actual port is read back for ldap.url.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // With true, existing entries are cleared before the import.
        directory.importFromLDIF(true, "stubs/directory.ldif");
        directory.startListening();
        try {
            // Only the URL changes; ldap.base still comes from the shipped settings.
            TestSettings.load("ldap.url", "ldap://localhost:" + directory.getListenPort());
            User found = new GenericUser("1234567");
            assertSame(found, LDAPHelper.getUserProfile(found));
            assertEquals("0420", found.getDepartment());
            User unknown = new GenericUser("9999999");
            assertSame(unknown, LDAPHelper.getUserProfile(unknown));
            assertNull(unknown.getDepartment());
            // "*" goes in through the {0} argument of the search filter, which JNDI escapes, so it
            // is matched as a literal uid rather than matching every entry.
            User injected = new GenericUser("*");
            LDAPHelper.getUserProfile(injected);
            assertNull(injected.getDepartment());
        } finally {
            directory.shutDown(true);
        }
    }

    @Test
    public void noDirectoryLeavesTheUserUnchanged() throws Exception {
        // Nothing listens on port 1, so the NamingException path runs and the user comes back
        // unchanged.
        TestSettings.load("ldap.url", "ldap://localhost:1");
        User user = new GenericUser("1234567");
        assertSame(user, LDAPHelper.getUserProfile(user));
        assertNull(user.getDepartment());
    }
}
