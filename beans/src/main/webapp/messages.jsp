<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Server console</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<html:errors/>
<html:messages id="msg" message="true"><bean:write name="msg"/><br></html:messages>
<p><a href="welcome.jsp" target="_top">Back</a></p>
</font></body>
</html>
