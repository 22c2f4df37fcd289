<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title><bean:message key="log.title"/></title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
<html:errors/>
<html:form action="/ProcessLogFilter" target="logFile">
<table>
<tr><td>Severity:</td><td><html:select property="severity"><html:optionsCollection property="severities"/></html:select></td>
    <td>Category:</td><td><html:select property="category"><html:optionsCollection property="availableCategories"/></html:select>
    <html:checkbox property="includeSubCats"/> with sub-categories</td></tr>
<tr><td>Date:</td><td colspan="3"><html:radio property="allDates" value="true"/> all &nbsp;
    <html:radio property="allDates" value="false"/> from
    <html:select property="month"><html:optionsCollection property="months"/></html:select>
    <html:select property="day"><html:optionsCollection property="days"/></html:select>
    <html:select property="year"><html:optionsCollection property="years"/></html:select>
    <html:select property="hour"><html:optionsCollection property="hours"/></html:select>:<html:select property="minute"><html:optionsCollection property="minutes"/></html:select></td></tr>
</table>
<html:submit value="Show"/> <html:submit property="download" value="Download"/>
&nbsp; <a href="DeleteLog.do" onclick="return confirm('Delete the server log?');">Delete the log</a>
&nbsp; <a href="ChangeLogFileName.do">Other log file</a>
&nbsp; <a href="welcome.jsp" target="_top">Back</a>
&nbsp; File: <bean:write name="LogFilterForm" property="filename"/>
</html:form>
</font></body>
</html>
