<%@ taglib uri="/WEB-INF/app.tld" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<app:checkLogon/>
<html>
<head><title><bean:message key="welcome.title"/></title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<h3><bean:message key="welcome.title"/></h3>
<ul>
<li><a href="logFrame.jsp">Server log</a>: filter, page through, download or delete it</li>
<li><a href="ShowParameters.do">Server parameters</a></li>
<li><a href="ShowLogging.do">Logging settings</a></li>
<li><a href="ShowTrace.do">Trace settings</a></li>
<li><a href="ShowSnapshotFilter.do">Server snapshot</a></li>
<li><a href="DownloadDataDir.do">Download the data folder</a> (zip)</li>
</ul>
</font></body>
</html>
