<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List, org.apache.commons.lang.StringEscapeUtils" %>
<%
    // ValueWizardAction.viewSubParamHTML keeps the entities in the session as "EntitiesList"
    Object entities = session.getAttribute("EntitiesList");
%>
<!DOCTYPE html>
<html>
<head><title>Entities</title></head>
<body>
<h1>Entities</h1>
<% if (entities instanceof List && !((List) entities).isEmpty()) { %>
<ul><% for (Object e : (List) entities) { %><li><%= StringEscapeUtils.escapeHtml(String.valueOf(e)) %></li><% } %></ul>
<% } else { %>
<p>No entities.</p>
<% } %>
</body>
</html>
