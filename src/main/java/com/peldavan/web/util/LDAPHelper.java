package com.peldavan.web.util;

import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.web.login.bean.User;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Reads the user's profile from the LDAP directory.
 */
public class LDAPHelper {

	private static final Logger logger = LogManager.getLogger(LDAPHelper.class);

	private static final String LDAP_URL = "ldap.url";
	private static final String LDAP_BASE = "ldap.base";

	/**
	 * Looks the user's employee id up as uid under the base DN and fills in the profile.
	 *
	 * @param user the user to look up
	 * @return the same user, unchanged when no entry or no directory is found
	 */
	public static User getUserProfile(User user) {
		PropertyManager pm = PropertyManager.getInstance();
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, pm.getProperty(LDAP_URL));

		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration results = ctx.search(pm.getProperty(LDAP_BASE), "(uid={0})",
					new Object[] { user.getEmpId() }, controls);
			if (results.hasMore()) {
				Attribute department = ((SearchResult) results.next()).getAttributes().get("departmentNumber");
				if (department != null) {
					user.setDepartment((String) department.get());
				}
			} else {
				logger.info("No LDAP entry for user: [" + user.getEmpId() + "]");
			}
		} catch (NamingException e) {
			logger.error("Could not read the LDAP profile of user: [" + user.getEmpId() + "]", e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					logger.warn("Cannot close LDAP context", e);
				}
			}
		}
		return user;
	}
}
