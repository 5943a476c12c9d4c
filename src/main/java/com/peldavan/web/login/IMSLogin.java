package com.peldavan.web.login;

import com.peldavan.usso.data.OmniLoginStatus;
import com.peldavan.web.login.bean.LoginBean;
import com.peldavan.web.login.bean.User;
import com.peldavan.web.util.LoginHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This is the IMSLogin class used for logging into the system using the mainframe's IMS RACF profile.
 *
 */
public class IMSLogin {
  private static final Logger logger = LogManager.getLogger(IMSLogin.class);

  protected static final String USE_IMS_MESSAGE = "Please enter your IMS User Id and Password";
  private static final String REVOKED_MESSAGE =
    "<br>Please call Data Protection (555-555-0100)<br>to have your password reset.";

  private static final String AUTH_METHOD_RACF = "AuthenticationMethodRACF";

  /**
   * This method procsses the login page's fields to do the IMS login via the LoginHelper class.
   * 
   * @param request HttpServletRequest
   * @param loginBean LoginBean used to hold some required login page information to display 
   * @param password String of the user's RACF Token
   * @param newPassword String of the user's new RACF Token
   * @return null if login was valid, otherwise a String error with an explainatory message to show the user 
   */
  protected static String getImsInfo(
    HttpServletRequest request,
    LoginBean loginBean,
    String password,
    String newPassword) {
    HttpSession session = request.getSession(true);

    User user = loginBean.getUser();
    String rtn = null;

    OmniLoginStatus status =
      LoginHelper.login(user.getEmpId(), password, newPassword);
    logger.debug(
      "Status: "
        + status.getStatus()
        + ", Error: "
        + status.getError()
        + ", ErrorField: "
        + status.getErrorField()
        + ", ErrorMessage: "
        + status.getErrorMessage());

    if (status.getStatus() == 0) {
      user.setAuthenticationSource(AUTH_METHOD_RACF);
      user.setToken(status.getToken());
      session.setAttribute(LoginServlet.LOGGED_IN_USER, user);
      logger.debug("user: " + user);
    }
    else {
      // Display the Error Message
      rtn = status.getErrorMessage();
      if (status.getStatus() == 1
        || status.getStatus() == 4) {
        // Password Expired or just expiring notification
        loginBean.setPasswordExpired(true);
      }
      else if (status.getStatus() == 3) {
        // Revoked User
        rtn += REVOKED_MESSAGE;
      }
      else if (status.getStatus() == -1) {
        // Unidentified Error
        rtn = "Unknown login problem.";
      }
    }
    return rtn;
  }
}
