<%--
  Sign-in: checks the login id and password of the tenancy (its code, the first tenancy when none
  is given) through CommonBD.authenticateUser, then sets the session keys the web layer reads (the
  user, login id, tenancy, language, roles and permissions, client host and address, no SSO) and the
  Struts locale, and puts the tenancy's settings (/config/VRSLocal.properties) into the application
  context, where the tenancy keys of VRMCacheManager are read.
--%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.tordanor.vrs.common.biz.bd.CommonBD,
                 com.tordanor.vrs.common.biz.data.LoginData,
                 com.tordanor.vrs.common.exception.VermilionNonFatalException,
                 com.tordanor.vrs.common.util.FilePropertyManager,
                 com.tordanor.vrs.common.util.VRMCacheManager,
                 com.tordanor.vrs.common.util.VRMUtility,
                 com.tordanor.vrs.core.biz.bd.CoreBD,
                 com.tordanor.vrs.core.biz.data.UserInfoListData,
                 java.util.Hashtable,
                 java.util.Map" %>
<%
    String message = null;
    String signedIn = null;
    if ("POST".equals(request.getMethod())) {
        try {
            String tenancyCode = request.getParameter("tenancy");
            int tid = (tenancyCode == null || tenancyCode.trim().length() == 0) ? 1 : CommonBD.getTenancyId(tenancyCode.trim());
            LoginData login = new LoginData();
            login.setLoginId(request.getParameter("loginId"));
            login.setPassword(request.getParameter("password") == null ? "" : request.getParameter("password"));
            login = CommonBD.authenticateUser(tid, login);
            tid = login.getTid();
            UserInfoListData user = CoreBD.getUserDetails(tid, login.getUserId());
            String language = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties").toUpperCase();

            VRMCacheManager cache = VRMCacheManager.getInstance(request);
            cache.putInt("VERMILION_USER_ID", login.getUserId(), 14202);
            cache.putString("VERMILION_USER_LOGINID", login.getLoginId(), 14202);
            cache.putInt("TENANCY_ID", tid, 14202);
            cache.putString("VERMILION_USER_LANGUAGE", language, 14202);
            cache.putObject("VERMILION_USER_ROLES", user.getUserRoles(), 14202);
            cache.putObject("VERMILION_USER_PERMISSIONS", user.getUserPermissions() == null
                    ? new Hashtable<String, String>() : user.getUserPermissions(), 14202);
            cache.putString("VERMILION_USER_CLIENTHOST", request.getRemoteHost(), 14202);
            cache.putString("VERMILION_USER_CLIENTIPADDRESS", request.getRemoteAddr(), 14202);
            cache.putString("VERMILION_SSO_LOGIN", "N", 14202);
            cache.putString("VERMILION_SSO_AUTH_USER_ID", "", 14202);
            session.setAttribute(org.apache.struts.Globals.LOCALE_KEY, VRMUtility.getLocaleFromLangCode(language));
            for (Map.Entry<String, String> setting : FilePropertyManager.getResource(tid, "/config/VRSLocal.properties").entrySet()) {
                cache.putString(tid, setting.getKey(), setting.getValue().trim());
            }
            signedIn = login.getLoginId();
        } catch (VermilionNonFatalException e) {
            message = e.getErrorCode() == 16503 ? "The account is locked." : "Invalid login id or password.";
        }
    }
%>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<% if (signedIn != null) { %>
<p id="signedIn">Signed in as <%= VRMUtility.encodeForHTML(signedIn) %>.</p>
<p><a href="<%= request.getContextPath() %>/viewChangePassword.do">Change password</a></p>
<% } else { %>
<h1>Sign in</h1>
<% if (message != null) { %><p id="error"><%= message %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/login.jsp" autocomplete="off">
  <p><label>Tenancy <input type="text" name="tenancy"/></label></p>
  <p><label>Login id <input type="text" name="loginId"/></label></p>
  <p><label>Password <input type="password" name="password"/></label></p>
  <p><input type="submit" value="Sign in"/></p>
</form>
<% } %>
</body>
</html>
