package com.peldavan.web.login.dss;

import com.peldavan.lhsd.mss.client.MssClient;
import com.peldavan.lhsd.mss.security.data.TranPermissions;
import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.omni.security.IAccessControl;
import com.peldavan.web.login.bean.User;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Manages getting and checking user access through DSS.
 *
 *
 */
public class SecurityUtils {

	private static final Logger logger = LogManager.getLogger(SecurityUtils.class);

	private static final String AUTH_METHOD_RACF = "AuthenticationMethodRACF";
	private static final String AUTH_METHOD_LDAP = "AuthenticationMethodLDAP";
	private static final String DSS_APP = "dss.app";
	private static final String DSS_APP_NAME = "dss.app.name";
	private static final String APPLICATION_TRANSACTION = "dss.app.transaction";
	private static final String DSS_SERVLET_LDAP = "dss.servlet.LDAP";
	private static final String DSS_SERVLET_RACF = "dss.servlet.RACF";
	public static final String SECURITY_MANAGER_TRANS = "securityManagerTrans"; // Transactional
	public static final String SECURITY_MANAGER_SYS = "securityManagerSys"; // System Level
	private static final int LEVEL_90_ACCESS = 90;

	/**
	 * Checks user type and processes data retrieved from DSS.
	 *
	 * @param session
	 * @param securityManager
	 */
	public static void processDistributedSecurityData(HttpSession session,
			SecurityManager securityManager) {

		Map secData = null;
		PropertyManager pm = PropertyManager.getInstance();
		User user = (User) session.getAttribute("sessionUser");

		String authSource = user != null ? user.getAuthenticationSource()
				: "";
		logger.debug("authSource: [" + authSource + "]");
		String app = pm.getProperty(DSS_APP);
		String appName = pm.getProperty(DSS_APP_NAME);

		try {

			if (AUTH_METHOD_LDAP.equals(authSource)) {
				String dssServlet = pm.getProperty(DSS_SERVLET_LDAP);
				logger
						.info("Initializing MssClient with servlet URL: ["
								+ dssServlet + "]");
				MssClient.setDefaultMssServletURL(dssServlet);
				logger.debug("employee ID: [" + user.getEmpId() + "]");
				logger.debug("token present: [" + (user.getToken() != null) + "]");
				secData = MssClient.getPermissionsResults("LDAP", user
						.getToken(), user.getEmpId(), "AL", app, appName, null);
                setSecurityToSession(session, securityManager, secData, SECURITY_MANAGER_TRANS);
				session.setAttribute("sessionUser", user);

			} else if (AUTH_METHOD_RACF.equals(authSource)) {
				String dssServlet = pm.getProperty(DSS_SERVLET_RACF);
				logger
						.info("Initializing MssClient with servlet URL: ["
								+ dssServlet + "]");
					
				MssClient.setDefaultMssServletURL(dssServlet);
				logger.debug("employee ID: [" + user.getEmpId() + "]");
				logger.debug("token present: [" + (user.getToken() != null) + "]");
				secData = MssClient.getPermissionsResults("RACF", user
						.getToken(), user.getEmpId(), "AL", app, appName, null);
                setSecurityToSession(session, securityManager, secData, SECURITY_MANAGER_TRANS);
				session.setAttribute("sessionUser", user);
			} else {
				logger.warn("Skipped processing DSS data, unrecognized authentication source: ["
								+ authSource + "]");
			}

		} catch (StreamCorruptedException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (ClassNotFoundException e) {
			logger.error(e);
		} 

	} // processDistributedSecurityData

	/**
	 * Sets the security data in the user's session
	 * @param session
	 * @param securityManager
	 * @param secData
	 * @param sessionVariable
	 */
	private static void setSecurityToSession(HttpSession session,SecurityManager securityManager,Map secData, String sessionVariable) {
		logger.info("Security Data = " + secData);
		if (secData != null && secData.size() > 0) {
			Integer status = (Integer) secData.get("Status");
			logger.debug("status: [" + status + "]");
			if (status != null && status.intValue() == 0) {
				// status 0 = success
				TranPermissions perms = (TranPermissions) secData.get("Permissions");

				Set keys = perms.keySet();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					IAccessControl accessControl = null;
					try {
						accessControl = perms.get(key);
						securityManager.add(accessControl);
					} catch (ClassCastException cce) {
						logger.warn("Security object not processed "
										+ "(not an instance of IAccessControl): ["
										+ (accessControl != null ? accessControl
												.getClass().getName() : null)
										+ "]");
					}
                            
				}
			} else {
				logger.debug("error message: ["
						+ secData.get("ErrorMessage") + "]");
				logger
						.warn("Couldn't retrieve security data from DSS. "
								+ "All transactions authorized through DSS will be disabled.");
			}
		}
		logger.info("Adding Security Manager into Session.");
		session.setAttribute(sessionVariable,securityManager);
	} // setSecurityToSession

	/**
	 * Determines whether the current user has access to the argument transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param transaction  incoming transaction on which to authenticate user access
	 * @return  true if OK, false otherwise
	 */
	public static boolean hasAccess(HttpServletRequest request,
			String transaction) {
		boolean hasAccess = false;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session
					.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * Determine whether the current user has edit access for the incoming transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param transaction  incoming transaction on which to authenticate user access
	 * @return  true if user has edit access, false otherwise
	 */
	public static boolean hasEditAccess(HttpServletRequest request,
			String transaction) {
		boolean hasEditAccess = false;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session
					.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstActionCodes = securityManager.getActionCodes(transaction);
				if ((lstActionCodes != null)
						&& (lstActionCodes.contains(new Character('C')))) {
					hasEditAccess = true;
				}
			}
		}

		return hasEditAccess;
	}

	/**
	 * Determine whether the current user has add access for the incoming transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param transaction  incoming transaction on which to authenticate user access
	 * @return  true if user has add access, false otherwise
	 */
	public static boolean hasAddAccess(HttpServletRequest request,
			String transaction) {
		boolean hasAddAccess = false;

		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session
					.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstActionCodes = securityManager.getActionCodes(transaction);

				if ((lstActionCodes != null)
						&& (lstActionCodes.contains(new Character('A')))) {
					hasAddAccess = true;
				}
			}
		}

		return hasAddAccess;
	}

	/**
	 * Determine whether the current user has delete access for the incoming transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param transaction  incoming transaction on which to authenticate user access
	 * @return  true if user has delete access, false otherwise
	 */
	public static boolean hasDeleteAccess(HttpServletRequest request,
			String transaction) {

		if (transaction == null) {
			return false;
		}

		boolean hasDeleteAccess = false;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstActionCodes = securityManager.getActionCodes(transaction);
				if ((lstActionCodes != null)
						&& (lstActionCodes.contains(new Character('D')))) {
					hasDeleteAccess = true;
				}
			}
		}

		return hasDeleteAccess;
	}
	
	/**
	 * Determine whether the current user has View access for the incoming transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param transaction  incoming transaction on which to authenticate user access
	 * @return  true if user has view access, false otherwise
	 */
	public static boolean hasViewAccess(HttpServletRequest request,
			String transaction) {

		if (transaction == null) {
			return false;
		}

		boolean hasViewAccess = false;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstActionCodes = securityManager.getActionCodes(transaction);
				if ((lstActionCodes != null)
						&& (lstActionCodes.contains(new Character('I')))) {
					hasViewAccess = true;
				}
			}
		}

		return hasViewAccess;
	}	

	/**
	 * Determines user type for the incoming transaction.
	 * 
	 * @param request  servlet request containing login session details.
	 * @param transaction  incoming transaction on which to authenticate user type.
	 * @return int  the first access flag of the transaction, 0 if none
	 */
	public static int getAccessLevel(HttpServletRequest request,
			String transaction) {
		Integer userType = null;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstAccessFlags = securityManager.getAccessFlags(transaction);
				if (lstAccessFlags != null && lstAccessFlags.size() >= 1) {
					userType = ((Integer) lstAccessFlags.get(0));
				}
			}
		}
		if (userType == null) {
			userType = new Integer("0");
		}
		
		return userType.intValue();
	}

	/**
	 * Determines user type for the incoming transaction.
	 * 
	 * @param request  servlet request containing login session details.
	 * @param transaction  incoming transaction on which to authenticate user type.
	 * @param flag  1-based index of the access flag
	 * @return int  the requested access flag of the transaction, 0 if none
	 */
	public static int getAccessLevel(HttpServletRequest request,
			String transaction, int flag) {
		Integer userType = null;
		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session.getAttribute(SECURITY_MANAGER_TRANS);
			if (securityManager != null && securityManager.hasAccess(transaction)) {
				List lstAccessFlags = securityManager.getAccessFlags(transaction);
				if (lstAccessFlags != null && flag >= 1 && lstAccessFlags.size() >= flag) {
					userType = ((Integer) lstAccessFlags.get(flag - 1));
				}
			}
		}
		if (userType == null) {
			userType = new Integer("0");
		}
		
		return userType.intValue();
	}

	/**
	 * Determines the user access on the application.
	 * 
	 * @param request  servlet request containing login session details.
	 * @return int  the access level for the application transaction
	 */
	public static int getApplicationAccess (HttpServletRequest request) {
		PropertyManager pm = PropertyManager.getInstance();
		String appTransaction = pm.getProperty(APPLICATION_TRANSACTION);
		return getAccessLevel(request, appTransaction);
	}

	/**
	 * Determines whether the current user has access to the application
	 *
	 * @param request  servlet request containing login session details
	 * @return  true if OK, false otherwise
	 */
	public static boolean hasApplicationAccess(HttpServletRequest request) {
		PropertyManager pm = PropertyManager.getInstance();
		String appTransaction = pm.getProperty(APPLICATION_TRANSACTION);
		return hasViewAccess(request, appTransaction);
	}
	
	/**
	 * Returns security group for which managerId user is granted access
	 *
	 * @param  request The HttpServletRequest object containing the user information
	 * @return set of security groups
	 */
	protected Set getSecurityGroupList(
	    HttpServletRequest request) {
		Set lstSecurityGroup = new TreeSet();

		HttpSession session = request.getSession(false);

		if (session != null) {
			SecurityManager securityManager = (SecurityManager) session.getAttribute(SECURITY_MANAGER_SYS);
			if (securityManager != null) {
				Collection accessControls = securityManager.getAllTransactionAttributes();
                Iterator iterator = accessControls.iterator();
                while (iterator.hasNext()) {
                	IAccessControl accessControl = (IAccessControl)iterator.next();
        			int accessFlag = accessControl.getAccessFlag(8); // get access flag 9 (0-based index 8)
        			if (accessFlag >= LEVEL_90_ACCESS) {
        				lstSecurityGroup.add(accessControl.getTransactionName());
        			}                	
                }
			}
		}
		logger.info("Security Group List " + lstSecurityGroup);

		return lstSecurityGroup;
	}	
	
	/**
	 * Returns Access flag for the transaction
	 *
	 * @param request  servlet request containing login session details
	 * @param index  1-based index of the access flag
	 * @param transaction  transaction to check
	 * @return int AccessFlag, -1 if unavailable
	 */

	protected int getAccessFlag(HttpServletRequest request, int index,
			String transaction) {

		int accessFlag = -1;

		HttpSession session = request.getSession(false);

		if (session != null && transaction != null) {
			SecurityManager securityManager = (SecurityManager) session
					.getAttribute(SECURITY_MANAGER_SYS);

			if (securityManager != null) {
				accessFlag = securityManager.getAccessFlag(transaction, index);
			}
		}

		return accessFlag;
	}
	

} // SecurityUtils
