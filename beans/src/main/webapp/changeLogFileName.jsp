<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="log.title"/></title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<html:form action="/ChangeLogFileName">
<input type="hidden" name="mode" value="done">
Log file to read: <html:text property="filename" size="60"/>
<html:submit value="OK"/>
</html:form>
</font></body>
</html>
