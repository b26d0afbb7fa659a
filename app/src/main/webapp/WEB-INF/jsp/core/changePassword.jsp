<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Change password</title></head>
<body>
<h1>Change password</h1>
<%@ include file="/WEB-INF/jsp/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/changePassword.do" autocomplete="off">
  <p><label>Current password <input type="password" name="txtOldPwd"/></label></p>
  <p><label>New password <input type="password" name="txtNewPwd"/></label></p>
  <p><label>Confirm new password <input type="password" name="txtConfNewPwd"/></label></p>
  <p><input type="submit" value="Change password"/></p>
</form>
</body>
</html>
