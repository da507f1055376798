/*
 * Error page paths and the session attribute keys under which CataServlet stores its per-session
 * objects.
 */
package fr.evviria.uniform.servlets;

public class Constants {
    public static final String ERROR_HTML = "/errors/errorApp.html";
    public static final String ERROR_JSP = "/errors/errorApp.jsp";
    public static final String SERVLET_PARAMETERS = "servletParameters";
    public static final String CATALOGUE_MANAGER = "cdmCatalogueManager";
}
