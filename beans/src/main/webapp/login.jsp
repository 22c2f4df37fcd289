<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="login.title"/></title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<h3><bean:message key="login.title"/></h3>
<html:errors/>
<html:form action="/Login" focus="username">
<%-- after login the user goes back to the page that asked for it, else to the welcome page --%>
<logic:empty name="LoginForm" property="referrer"><input type="hidden" name="referrer" value="/welcome.jsp"></logic:empty>
<logic:notEmpty name="LoginForm" property="referrer"><html:hidden property="referrer"/></logic:notEmpty>
<table>
<tr><td>User name:</td><td><html:text property="username"/></td></tr>
<tr><td>Password:</td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td></td><td><html:submit value="Log in"/></td></tr>
</table>
</html:form>
</font></body>
</html>
