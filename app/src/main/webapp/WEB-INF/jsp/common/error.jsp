<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%@ include file="/WEB-INF/jsp/common/messages.jspf" %>
<p>The request could not be completed.</p>
</body>
</html>
