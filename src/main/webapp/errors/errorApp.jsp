<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %>
<%
    Hashtable result = (Hashtable) request.getAttribute("result");
    Object erreur = (result == null) ? null : result.get("erreur");
%>
<html>
<head><title>Catalogue des formations - erreur</title></head>
<body>
<h1>Catalogue des formations</h1>
<p class="erreur"><%= erreur == null ? "Erreur inconnue" : erreur.toString().replace("&", "&amp;").replace("<", "&lt;") %></p>
<p><a href="<%= request.getContextPath() %>/ws">Retour à l'accueil</a></p>
</body>
</html>
