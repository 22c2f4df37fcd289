<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Logging settings</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<h3>Logging settings</h3>
<html:form action="/SaveLogging">
<html:checkbox property="enabled"/> Logging on<br>
<logic:equal name="LoggingForm" property="enabled" value="true">
Severity: <html:select property="currentSeverity"><html:options property="possibleSeverities"/></html:select>
<table border="1" cellspacing="0" cellpadding="2">
<tr><th>Category</th><th>State</th><th>Description</th></tr>
<logic:iterate id="categoryList" name="LoggingForm" property="categoryList">
<tr><td><bean:write name="categoryList" property="key"/></td>
<td><html:select name="categoryList" property="value" indexed="true"><html:option value="on">on</html:option><html:option value="off">off</html:option><html:option value="deferred">deferred</html:option></html:select></td>
<td><bean:write name="categoryList" property="desc"/></td></tr>
</logic:iterate>
</table>
</logic:equal>
<html:submit value="Save"/>
</html:form>
</font></body>
</html>
