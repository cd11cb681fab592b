<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= com.sysazo.config.utils.DOMUtils.stringToEntity(title) %></title>
<link rel="stylesheet" type="text/css" href="index.css">
</head>
<body>
<div class="docContent">
<%= body %>
</div>
</body>
</html>
