<%@ taglib uri="/WEB-INF/app.tld" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="log.title"/></title></head>
<body bgcolor="white"><font size="2" face="Courier">
<logic:notPresent name="LogForm" property="logEntries">No log entries match the filter.</logic:notPresent>
<logic:present name="LogForm" property="logEntries">
<app:pageNumberLinks linkPage="ShowLog.do" name="LogForm" groupNo="1"/>
&nbsp; <a href="DownloadLog.do">Download</a><br>
<logic:iterate id="entry" name="LogForm" property="logEntries">
<bean:write name="entry" property="data" filter="false"/>
</logic:iterate>
<app:pageNumberLinks linkPage="ShowLog.do" name="LogForm" groupNo="2"/>
</logic:present>
</font></body>
</html>
