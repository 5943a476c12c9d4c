package com.peldavan.web.login;

import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.web.login.bean.LoginBean;
import com.peldavan.web.login.bean.User;
import com.peldavan.web.util.GenericServlet;
import com.peldavan.web.util.LDAPHelper;
import com.peldavan.web.util.LoginHelper;
import com.peldavan.web.util.StringUtils;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This is the LoginServlet class used for handling the Login page's interactions.
 * It verifies the LDAP and IMS logins and manages all users and their related information.
 * 
 * This class manages the two login methods: <ul>
 *   <li>OblixLogin - for logging into LDAP via Oblix</li>
 *   <li>IMSLogin - for logging into the mainframe via RACF</li></ul>
 *   
 * The user bean for the application has to extend the User class.  
 */
public abstract class LoginServlet extends GenericServlet {
  private Logger logger = LogManager.getLogger(LoginServlet.class);

  public static final String LOGIN_TEMPLATE = "login.template";
  public static final String LOGIN_SERVLET = "login.servlet";
  public static final String POST_LOGIN_SUCCESS = "login.success.page";

  private String loginTemplate = null;
  private String loginServlet = null;
  private String loginSuccessPage = null;

  public static final String ENVIRONMENT = "app.environment";
  public static final String OBLIX_ONLY = "wsso.oblixOnly";

  public static final String LOGGED_IN_USER = "sessionUser";
  public static final String LOGIN_BEAN = "loginBean";

  private static final String ACTION = "action";
  private static final String USER_ID = "USER_ID";
  private static final String PASSWORD = "PASSWORD";
  private static final String NEW_PASSWORD = "NEW_PASSWORD";
  private static final String IMS_OVERRIDE = "imsOverride";
  private static final String GO_TO_PAGE = "goToPage";
  private static final String MESSAGE_PARAM = "message";

  private static final String UNKNOWN_USER_MESSAGE =
    "You do not have access to this system";

  /**
   * Initialize this particular user bean.  User bean has to be extended from the User class.
   * 
   * @return User bean object
   */
  public abstract User initUser();

  /**
   * Process a valid Login Request
   * 
   * @param request
   * @param response
   * @param loginBean
   * @return boolean true if Login is Valid, otherwise false
   */
  public abstract boolean processValidLogin(
    HttpServletRequest request,
    HttpServletResponse response,
    LoginBean loginBean);

  public abstract void initLogin(HttpServletRequest request);

  /**
   * Reads the login template, servlet and success page from the servlet initialization parameters.
   */
  public void init() throws ServletException {
    super.init();
    setLoginTemplate(getInitParameter(LOGIN_TEMPLATE));
    setLoginServlet(getInitParameter(LOGIN_SERVLET));
    setSuccessPage(getInitParameter(POST_LOGIN_SUCCESS));
  }

  public void doProcess(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    logger.info("Starting Login Servlet");

    HttpSession session = request.getSession(true);

    PropertyManager pm = PropertyManager.getInstance();
    initLogin(request);
    User user = initUser();

    LoginBean loginBean = new LoginBean();
    loginBean.setUser(user);

    String action = request.getParameter(ACTION);

    if (request.getParameter(IMS_OVERRIDE) != null) {
      //override always oblix
      loginBean.setOblix(false);
    }
    loginBean.setOblixGoto(request.getParameter(GO_TO_PAGE));
    loginBean.setMessage(request.getParameter(MESSAGE_PARAM));

    if (loginBean.getMessage() == null && action != null) {
      processLoginInformation(request, response, loginBean);
      user = loginBean.getUser();
    }

    logger.debug("Login Bean before Processing Information: " + loginBean);
    logger.debug("User before Processing Information: " + user);
    logger.debug("Login Message: " + loginBean.getMessage());
    if (loginBean.getMessage() == null && user.getEmpId() != null) {
      if (processValidLogin(request, response, loginBean)) {
        session.setAttribute(LOGGED_IN_USER, user);
        loginBean.setPage(getLoginSuccessPage());
      }
      else {
        logger.info(
          "User was not a defined type. User:[" + user + "]");
        if (loginBean.getMessage() == null) {
          loginBean.setMessage(UNKNOWN_USER_MESSAGE);
        }
      }
    }

    logger.debug("Login Servlet: " + this.getLoginServlet());
    logger.debug("Login Template: " + this.getLoginTemplate());
    logger.debug("Login Success Page: " + this.getLoginSuccessPage());
    logger.debug("Page to forward to: " + loginBean.getPage());
    logger.debug("User after processing ValidLogin: " + user);

    if (loginBean.getPage() == null || loginBean.getMessage() != null) {
      logger.debug(
        "Problem with login, forwarding to login: "
          + loginBean.getPage()
          + " : "
          + loginBean.getMessage());
      loginBean.setPage(getLoginTemplate());
    }

    request.setAttribute(LoginServlet.ENVIRONMENT, pm.getProperty(ENVIRONMENT));

    if (!loginBean.getPage().equals(getLoginTemplate())) {
      if (loginBean.getOblixGoto() != null) {
        loginBean.setPage(
          toContextRelativePath(StringUtils.decode(loginBean.getOblixGoto())));
      }
      logger.debug(
        "Page is not set to Login Template and redirecting to: "
          + loginBean.getPage());
      response.sendRedirect(
        request.getContextPath() + loginBean.getPage());
    }
    else {
      String alwaysOblix = pm.getProperty(OBLIX_ONLY);
      logger.debug("alwaysOblix property value: [" + alwaysOblix + "]");
      if (alwaysOblix == null
        || alwaysOblix.length() == 0
        || alwaysOblix.equals("true")
        || (LoginHelper.isOblixUp() && loginBean.isOblix())) {
        loginBean.setOblix(true);
        loginBean.setLoginTypeMessage(OblixLogin.USE_OBLIX_MESSAGE);

        loginBean.setFormPostURL(getOblixPostURL(pm));
        loginBean.setFormOblixRedirectURL(
          getOblixRedirectURL(request, pm, loginBean));
        loginBean.setFormPasswordChange(
          pm.getProperty(OblixLogin.OBLIX_PASSWORD_CHANGE));
        loginBean.setFormPasswordForgot(
          pm.getProperty(OblixLogin.OBLIX_PASSWORD_FORGOT));
      }
      else {
        loginBean.setOblix(false);
        loginBean.setLoginTypeMessage(IMSLogin.USE_IMS_MESSAGE);

        loginBean.setFormPostURL(pm.getProperty(getLoginServlet()));
      }

      if (loginBean.getOblixGoto() == null) {
        loginBean.setOblixGoto("");
      }
      request.setAttribute("userIDParam", USER_ID);
      request.setAttribute("passwordParam", PASSWORD);
      request.setAttribute("newPasswordParam", NEW_PASSWORD);

      request.setAttribute(LOGIN_BEAN, loginBean);
      request.getRequestDispatcher(loginBean.getPage()).forward(request, response);
    }

  }

  /**
   * return  posted login page, from servlet initialization parameter
   * and override the initialization parameter if property "login.template" is found.  
   * Override the method in the subclass without calling this method if you want to do otherwise.
   * @return Login page
   */
  public String getLoginTemplate() {
    String propTemplate =
      PropertyManager.getInstance().getProperty(LOGIN_TEMPLATE);
    if (propTemplate != null && propTemplate.length() > 0)
      return propTemplate;
    return loginTemplate;
  }

  /**
   * set posted login page
   * @param loginTemplate 
   */
  public void setLoginTemplate(String loginTemplate) {
    this.loginTemplate = loginTemplate;
  }

  /**
   * return the login servlet, from servlet initialization parameter
   * and override the initialization parameter if property "login.servlet" is found.  
   * @return login servlet
   */
  public String getLoginServlet() {
    String propServlet =
      PropertyManager.getInstance().getProperty(LOGIN_SERVLET);
    if (propServlet != null && propServlet.length() > 0)
      return propServlet;
    return loginServlet;
  }

  /**
   * set the login servlet from servlet initialization parameter
   * @param loginServlet login servlet
   */
  public void setLoginServlet(String loginServlet) {
    this.loginServlet = loginServlet;
  }

  /**
   * return the landing page after successfully logging in 
   * @return the landing page after successfully logging in
   */
  public String getLoginSuccessPage() {
    String propSuccess =
      PropertyManager.getInstance().getProperty(POST_LOGIN_SUCCESS);
    if (propSuccess != null && propSuccess.length() > 0)
      return propSuccess;
    return loginSuccessPage;
  }

  /**
   * set the landing page after successfully logging in
   * @param successPage  landing page after successfully logging in
   */
  public void setSuccessPage(String successPage) {
    this.loginSuccessPage = successPage;
  }

  /**
   * This processing is called by a post.
   * 
   * @param request 
   * @param response
   * @param bean
   */
  private void processLoginInformation(
    HttpServletRequest request,
    HttpServletResponse response,
    LoginBean bean) {
    HttpSession session = request.getSession(true);
    String action = request.getParameter(ACTION);

    String empId = request.getParameter(USER_ID);
    String password = request.getParameter(PASSWORD);
    String newPassword = request.getParameter(NEW_PASSWORD);

    User user = bean.getUser();

    if (empId != null) {
      logger.debug("IMS Login...");
      user.setEmpId(empId);
      bean.setMessage(IMSLogin.getImsInfo(request, bean, password, newPassword));
    }
    else if (action != null) {
      logger.debug("Oblix Login...");
      bean.setMessage(OblixLogin.getOblixInfo(request, response, bean));

      if (action.indexOf('|') > 0) {
        StringTokenizer st = new StringTokenizer(action, "|");
        st.nextElement();
        bean.setOblixGoto(StringUtils.decode((String) st.nextElement()));
      }
    }
    user = (User) session.getAttribute(LOGGED_IN_USER);
    logger.debug(user);

    if (user != null) {
      user = LDAPHelper.getUserProfile(user);
      LoginHelper.setStationDepartment(user);
    }

    logger.debug(user);

    bean.setUser(user);
  }

  /**
   * Turns a page into a path below the web application's context by
   * dropping leading slashes, backslashes and blank or control characters.
   * 
   * @param target page to go to
   * @return path starting with a single "/"
   */
  private static String toContextRelativePath(String target) {
    String path = String.valueOf(target);
    int start = 0;
    while (start < path.length()) {
      char c = path.charAt(start);
      if (c != '/' && c != '\\' && c > ' ') {
        break;
      }
      start++;
    }
    return "/" + path.substring(start);
  }

  private String getOblixPostURL(PropertyManager pm) {
    return pm.getProperty(OblixLogin.OBLIX_HOSTNAME)
      + ":"
      + pm.getProperty(OblixLogin.OBLIX_PORT)
      + "/"
      + pm.getProperty(OblixLogin.OBLIX_PATH);
  }

  /**
   * Builds the URL Oblix redirects to after login, carrying the goToPage along.
   * 
   * @param request
   * @param pm
   * @param loginBean
   * @return redirect URL
   */
  private String getOblixRedirectURL(
    HttpServletRequest request,
    PropertyManager pm,
    LoginBean loginBean) {
    String goToPageParam = "";

    if (loginBean.getOblixGoto() != null) {
      goToPageParam =
        "|" + StringUtils.encode(StringUtils.encode(loginBean.getOblixGoto()));
      loginBean.setOblixGoto(
        "&goToPage=" + StringUtils.encode(loginBean.getOblixGoto()));
    }

    return LoginHelper.getRedirectURL(
      request,
      "/" + this.getLoginServlet() + pm.getProperty(OblixLogin.OBLIX_REDIRECT_EXTENSION))
      + goToPageParam;
  }
}
