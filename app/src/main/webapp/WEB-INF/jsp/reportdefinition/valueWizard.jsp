<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List, com.tordanor.vrs.reportdefinition.presentation.formbeans.ValueWizardForm,
                 com.tordanor.vrs.reportdefinition.presentation.util.ValueWizardLabelValueBean" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
    // ValueWizardAction keeps the form in the request (cache scope 14201) as "WizardForm"
    ValueWizardForm wizard = (ValueWizardForm) request.getAttribute("WizardForm");
%>
<!DOCTYPE html>
<html>
<head><title>Value wizard</title></head>
<body>
<h1>Value wizard</h1>
<%@ include file="/WEB-INF/jsp/common/messages.jspf" %>
<% if (wizard != null && "1".equals(wizard.getCloseFlag())) { %>
<p>Saved: <%= StringEscapeUtils.escapeHtml(String.valueOf(wizard.getTxaResult())) %></p>
<% } else if (wizard != null) { %>
<form method="post" action="<%= request.getContextPath() %>/valueWizard.do">
  <input type="hidden" name="method" value="saveValueWizard"/>
  <% if (wizard.getRSTColumns() != null && !wizard.getRSTColumns().isEmpty()) { %>
  <h2>Data columns</h2>
  <ul><% for (Object col : wizard.getRSTColumns()) { %><li><%= StringEscapeUtils.escapeHtml(String.valueOf(col)) %></li><% } %></ul>
  <% } %>
  <% List<ValueWizardLabelValueBean> vars = wizard.getSystemVariableList();
     if (vars != null && !vars.isEmpty()) { %>
  <h2>System variables</h2>
  <ul><% for (ValueWizardLabelValueBean v : vars) { %><li><%= StringEscapeUtils.escapeHtml(String.valueOf(v.getLabel())) %>
      <code><%= StringEscapeUtils.escapeHtml(String.valueOf(v.getValue())) %></code></li><% } %></ul>
  <% } %>
  <% if (wizard.isShowFolderList() && wizard.getJoFolderList() != null) { %>
  <h2>Folders</h2>
  <pre><%= StringEscapeUtils.escapeHtml(wizard.getJoFolderList().toString(2)) %></pre>
  <% } %>
  <p><label>Value <textarea name="txaResult" rows="4" cols="60"><%= StringEscapeUtils.escapeHtml(wizard.getTxaResult() == null ? "" : wizard.getTxaResult()) %></textarea></label></p>
  <p><input type="submit" value="Save"/></p>
</form>
<% } %>
</body>
</html>
