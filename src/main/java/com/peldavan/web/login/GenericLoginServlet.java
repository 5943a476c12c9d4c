package com.peldavan.web.login;

import com.peldavan.web.login.bean.GenericUser;
import com.peldavan.web.login.bean.LoginBean;
import com.peldavan.web.login.bean.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This is the GenericLoginServlet class used for doing some security checks for specific users using 
 * the users' methods
 *
 */
public class GenericLoginServlet extends LoginServlet {
  private Logger logger = LogManager.getLogger(GenericLoginServlet.class);

  /**
   * Initialize this particular user bean
   * 
   * @return GenericUser Generic User object
   */
  public User initUser() {
    return new GenericUser();
  }

  public void initLogin(HttpServletRequest request) {
  }

  public boolean processValidLogin(
    HttpServletRequest request,
    HttpServletResponse response,
    LoginBean loginBean) {

    logger.info("Doing my own security check");

    return true;
  }
}
