<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Not permitted</title></head>
<body>
<h1>Not permitted</h1>
<p>You do not have permission to use this page.</p>
</body>
</html>
