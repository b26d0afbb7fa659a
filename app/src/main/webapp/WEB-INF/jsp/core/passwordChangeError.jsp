<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Password not changed</title></head>
<body>
<h1>Password not changed</h1>
<%@ include file="/WEB-INF/jsp/common/messages.jspf" %>
<p>Your account is locked and you have been signed out. Please contact your administrator.</p>
</body>
</html>
