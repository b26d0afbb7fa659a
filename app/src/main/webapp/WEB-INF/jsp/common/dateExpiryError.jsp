<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Licence</title></head>
<body>
<h1>Licence</h1>
<p>The licence of this installation is not valid or has expired.</p>
</body>
</html>
