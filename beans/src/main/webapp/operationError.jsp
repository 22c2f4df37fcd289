<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>ERROR</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
Error completing an operation on the server.<br><br>
<html:messages id="msg" message="true" property="OperationError"><pre><bean:write name="msg"/></pre></html:messages>
<p><a href="welcome.jsp" target="_top">Back</a></p>
</font></body>
</html>
