<html>
<head><title>ERROR</title></head>
<body bgcolor="white"><font size="2" face="Helvetica,Verdana,Arial">
Could not obtain a connection with the server.<br><br>
Please start the server and try again, then <a href="Connect.do">reconnect</a>.
</font></body>
</html>
