<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Server snapshot</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<h3>Server snapshot</h3>
<html:form action="/ShowSnapshot">
Console port: <html:text property="port" size="6"/> &nbsp; <html:checkbox property="showAll"/> all sections, or only:<br>
<html:select property="filterPropertiesSet" multiple="true" size="6"><html:options property="filterProperties"/></html:select><br>
<html:submit value="Take snapshot"/>
</html:form>
<logic:present name="SnapshotForm" property="lines">
<form action="DownloadSnapshot.do" method="post">
<input type="hidden" name="port" value="<bean:write name="SnapshotForm" property="port"/>">
<input type="hidden" name="showAll" value="<bean:write name="SnapshotForm" property="showAll"/>">
<logic:iterate id="section" name="SnapshotForm" property="filterPropertiesSet"><input type="hidden" name="filterPropertiesSet" value="<bean:write name="section"/>"></logic:iterate>
<input type="submit" value="Download">
</form>
<font face="Courier"><logic:iterate id="line" name="SnapshotForm" property="lines"><bean:write name="line" filter="false"/><br>
</logic:iterate></font>
</logic:present>
<a href="welcome.jsp">Back</a>
</font></body>
</html>
