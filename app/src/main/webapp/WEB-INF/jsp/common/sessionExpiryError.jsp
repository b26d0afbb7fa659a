<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Session expired</title></head>
<body>
<h1>Session expired</h1>
<p>Your session has expired or you are not signed in. Please sign in again.</p>
</body>
</html>
