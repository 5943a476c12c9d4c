<%@ page contentType="text/html; charset=UTF-8" import="com.peldavan.web.login.bean.User, com.peldavan.web.util.LoginHelper, com.peldavan.web.util.StringUtils" %>
<% User user = (User) session.getAttribute("sessionUser"); %>
<!DOCTYPE html>
<html>
<head><title>Welcome</title></head>
<body>
<h1>Welcome</h1>
<% if (user == null) { %>
<p>You are not logged in. <a href="login">Log in</a></p>
<% } else { %>
<p>User: <%= StringUtils.xssVulnerabilityFix(user.getEmpId()) %></p>
<p>Station: <%= user.getStation() %></p>
<p>Department: <%= user.getDepartment() %></p>
<% } %>
<p>Version <%= LoginHelper.getAppVersion(application) %></p>
</body>
</html>
