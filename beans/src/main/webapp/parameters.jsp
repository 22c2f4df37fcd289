<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>Server parameters</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<h3>Server parameters</h3>
<html:form action="/SaveParameters">
<table border="1" cellspacing="0" cellpadding="2">
<tr><th>Parameter</th><th>Value</th><th>Description</th></tr>
<logic:iterate id="parameterList" name="ParametersForm" property="parameterList">
<tr><td><bean:write name="parameterList" property="key"/></td>
<td><logic:equal name="parameterList" property="readOnly" value="true"><bean:write name="parameterList" property="value"/></logic:equal>
<logic:notEqual name="parameterList" property="readOnly" value="true"><html:text name="parameterList" property="value" indexed="true" size="40"/></logic:notEqual></td>
<td><bean:write name="parameterList" property="desc"/></td></tr>
</logic:iterate>
</table>
<html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</font></body>
</html>
