<%@ taglib uri="http://cj.com/skype" prefix="p" %>
<html>
<body>
<p>Status: <p:presence skypeId="${param.skypeId}" language="${param.language}" proxyHost="127.0.0.1" proxyPort="8081"/></p>
<p:presence skypeId="${param.skypeId}" id="status" proxyHost="127.0.0.1" proxyPort="8081"/>
<p>Number: <%= status %></p>
</body>
</html>
