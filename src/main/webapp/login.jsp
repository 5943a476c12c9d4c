<%@ page contentType="text/html; charset=UTF-8" import="com.peldavan.web.login.bean.LoginBean, com.peldavan.web.util.StringUtils" %>
<%
  LoginBean bean = (LoginBean) request.getAttribute("loginBean");
  String message = bean.getMessage();
  if (request.getParameter("message") != null) {
    message = StringUtils.xssVulnerabilityFix(message);
  }
%>
<!DOCTYPE html>
<html>
<head><title>${appName}: Login</title></head>
<body>
<h1>${appName}</h1>
<p>${loginBean.loginTypeMessage}</p>
<% if (message != null) { %><p style="color: red"><%= message %></p><% } %>
<form method="post" action="${loginBean.formPostURL}">
  <p>User Id: <input name="${userIDParam}"></p>
  <p>Password: <input type="password" name="${passwordParam}"></p>
  <% if (bean.isPasswordExpired()) { %>
  <p>New password: <input type="password" name="${newPasswordParam}"></p>
  <% } %>
  <% if (bean.isOblix()) { %>
  <input type="hidden" name="formOblixRedirectURL" value="<%= StringUtils.formatForHTML(bean.getFormOblixRedirectURL()) %>">
  <% } else { %>
  <input type="hidden" name="action" value="ims">
  <input type="hidden" name="imsOverride" value="true">
  <% if (bean.getOblixGoto().length() > 0) { %>
  <input type="hidden" name="goToPage" value="<%= StringUtils.formatForHTML(bean.getOblixGoto()) %>">
  <% } %>
  <% } %>
  <p><input type="submit" value="Log in"></p>
</form>
<% if (bean.isOblix()) { %>
<p><a href="${loginBean.formPasswordChange}">Change your password</a> |
   <a href="${loginBean.formPasswordForgot}">Forgot your password?</a> |
   <a href="login?imsOverride=true${loginBean.oblixGoto}">Log in with your IMS user id</a></p>
<% } %>
<p>Environment: ${environment}</p>
</body>
</html>
