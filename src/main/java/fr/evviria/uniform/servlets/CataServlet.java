/*
 * Handles every web-interface request. It keeps per-session ServletParameters and
 * CdmCatalogueManager objects, copies and normalizes the request parameters, and picks a command
 * (defaulting it when absent). It then runs the matching Action to get a DOM Document and
 * transforms it with the manager's transformer into the response. Failures forward to an error
 * JSP, which reads the message from the RESULT table, or to a static error page. service
 * serializes requests within a session because they share those session objects. init prepares the
 * search engine and caches before any request is served.
 */
package fr.evviria.uniform.servlets;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.lucene.search.Cache;
import fr.evviria.uniform.lucene.search.CacheCatalogs;
import fr.evviria.uniform.servlets.actions.Action;
import fr.evviria.uniform.servlets.actions.AddToBasketAction;
import fr.evviria.uniform.servlets.actions.GetAllDataAction;
import fr.evviria.uniform.servlets.actions.GetAllFormationsAction;
import fr.evviria.uniform.servlets.actions.GetBasketAction;
import fr.evviria.uniform.servlets.actions.GetFocusAction;
import fr.evviria.uniform.servlets.actions.GetFormationAction;
import fr.evviria.uniform.servlets.actions.GetLastCatalog;
import fr.evviria.uniform.servlets.actions.GetPdfAction;
import fr.evviria.uniform.servlets.actions.GetUeAction;
import fr.evviria.uniform.servlets.actions.LastSearchAction;
import fr.evviria.uniform.servlets.actions.RemoveFromBasketAction;
import fr.evviria.uniform.stats.LogUniform;
import fr.evviria.uniform.stats.StatRecorder;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Servlet principale de l'interface utilisateur Web
 * En fonction des requetes HTTP reçues, des commandes sont executees dans le
 * package action. les commandes retournent un document XML resultat
 * à transformer et envoyer au client HTTP.
 */
public class CataServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * One logger shared by all requests. Each call receives the client host or address as its
     * first argument.
     */
    private static final LogUniform logUniform =
        new LogUniform (CataServlet.class.getName());
    
    /** 
     * La hashTable contenant le resultat d'une requête est stockee sous 
     * l'attribut de requête RESULT.
     */
    public static final String RESULT = "result";
    
    /**
     * Clé du message d'erreur dans la hashTable RESULT.
     */
    public static final String ERROR = "erreur"; // messages d'erreur

    
    public CataServlet() {
        super();
    }

    public void destroy() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        
        //La hashTable contenant le résultat d'une requête.
        Hashtable result = new Hashtable();
        
        // Stored before any forward so the error JSP can read the ERROR message put into it later.
        request.setAttribute (RESULT, result);
        String cmd = request.getParameter(ServletParameters._COMMAND); //commande.
        // A missing code becomes empty, so the formation-id prefixing below is skipped rather than
        // failing on null.
        String rne = UniformConfig.getUniformConfigBean().
            getBaseConfig().getInitBaseConfig().getRne(); //code rne
        if (rne == null)
            rne = "";
        
        //On cree une session s'il n'y en a pas.
        HttpSession session = request.getSession (true);
        
        //construction de l'URL de base
        String url = request.getRequestURL().toString();
        // Keeps everything before the last slash, so a request to ".../uniform/cata" gives
        // ".../uniform". It is stored later as ABS_BASE_URL.
        String urlBase = url.substring(0, url.lastIndexOf("/")); 

        //Si session nulle
        if (session == null) {
            // This branch forwards to the error JSP before any parameters exist, so it is the only
            // exit that does not call initialise().
            logUniform.warn (request.getRemoteHost(), "doGet",
                "l'objet HttpSession est null");
            result.put(ERROR,"Erreur: Quelque chose d'\ufffdtrange est survenue " +
                "dans la gestion de la session ");
            
            request.getRequestDispatcher(Constants.ERROR_JSP).
                forward (request, response);
            return;
        }
        else {
            logUniform.info (request.getRemoteHost(), 
                request.getRequestURL() + "?" + request.getQueryString() +
                " (" + request.getRequestedSessionId() + ")");
        }
        
        //recuperation des parametres utilisateur
        ServletParameters servletParameters =
            (ServletParameters) session.getAttribute(Constants.SERVLET_PARAMETERS);
        
        // A request with no command drops the stored parameters, so it starts over from default
        // values.
        if (cmd == null || cmd.length()==0) {
            servletParameters = null;
        }
        
        // Keyed by the session id, and used only after the action runs, at the record call below.
        StatRecorder newStat = new StatRecorder(session.getId());
        
        if (servletParameters == null) {
            servletParameters = new ServletParameters();
            servletParameters.setDefaultValues();
            session.setAttribute(Constants.SERVLET_PARAMETERS, servletParameters);
        }

        //Recuperation objet CdmCatalogueManager qui charge et gere les data
        //En cas d'erreurs venant du manager (l'exception), on force le traitement à 
        //se terminer en renvoyant vers un JSP errorApp.
        CdmCatalogueManager cdmCatalogueManager =
            (CdmCatalogueManager)session.getAttribute(Constants.CATALOGUE_MANAGER);
        // Created once per session and then cached. If construction fails, the request ends on the
        // error JSP.
        if (cdmCatalogueManager == null) {
            try {
                cdmCatalogueManager = new CdmCatalogueManager();
            }
            catch (Exception e) {
                e.printStackTrace();
                logUniform.warn (request.getRemoteHost(), "doGet",
                    "Impossible de cr\ufffder l'objet cataManager " + e);
                result.put (ERROR, "Erreur: Quelque chose d'\ufffdtrange est " +
                "survenue dans la gestion de la session ");
                
                request.getRequestDispatcher(Constants.ERROR_JSP).
                    forward (request, response);
                servletParameters.initialise();
                return;
            }
            session.setAttribute(Constants.CATALOGUE_MANAGER, cdmCatalogueManager);
        }
        
        //Copie des parametres de la requete dans la hashTable reqestParams.
        //En meme temps, construction de l'URL avec ses parametres resultant.
        Hashtable requestParams = new Hashtable();
        // requestParams maps each name to its full String[] of values. In the same pass the query
        // string is rebuilt with UTF-8 encoding, so key "q" with values "a b" and "c" adds
        // "&q=a+b&q=c".
        Enumeration enumRequest = request.getParameterNames();
        String params = "";
        while (enumRequest.hasMoreElements()) {
            String key = (String) enumRequest.nextElement();
            String[] values = request.getParameterValues(key);
            //on reconstitue la requeete pour le cas ou on passe par une page d'erreur
            for(int i=0; i<values.length; i++) {
                params += "&"+URLEncoder.encode(key, "UTF-8")+"="+URLEncoder.encode(values[i], "UTF-8");
            }
            requestParams.put(key, values);
        }
        
        // Removes the leading "&" added by the first pair.
        if (params.length()>0)
            params= params.substring(1);
        
        // Saved so an error page can replay the original request.
        servletParameters.put(ServletParameters._URL_PARAM, params);
        String oid = request.getParameter(ServletParameters._Formation);

        // With rne "R1", a formation "42" becomes "R1PR_42", while "R1PR_42" stays unchanged. The
        // rewritten id replaces any _OID given in the request.
        if (oid != null  && rne.length() >0 && !oid.startsWith(rne)) {
            oid = rne + "PR_" + oid;
            requestParams.remove(ServletParameters._OID);
            servletParameters.put(ServletParameters._OID, oid);
        }
        
        //Si la commande est nulle ou vide
        if (cmd == null || cmd.equals("")) {
            // The oid tested here is the one that may have been prefixed above.
            if (oid == null || oid.equals("")) {
                cmd = Action.GET_ALL_DATA;
                // Written into requestParams so the action sees the command it was chosen for.
                requestParams.put(ServletParameters._COMMAND, new String[] {cmd});
            }
            else {
                // A formation id without a command opens that formation's page. The id is used
                // both as the focus and as the sub-program.
                cmd = Action.GET_FORMATION;
                servletParameters.put(ServletParameters._OID_FOCUS, oid);
                servletParameters.put(ServletParameters._OID_SUB_PROGRAM, oid);
                servletParameters.put(ServletParameters._REDIRECT, "voir_fiche_program");
                servletParameters.put(ServletParameters._FOCUS, "parcours");
            }
        }
        
        servletParameters.put(ServletParameters.ABS_BASE_URL,urlBase);
        
        Document document = null; // fichier xml
        
        // cmd cannot be null here, because an empty or missing command was replaced just above.
        String action = cmd.trim();

        // The checks are independent ifs, not else-ifs. If no command matches, document stays null
        // and the request falls through to the "not implemented" exit at the end.
        try {
            if (action.equals(Action.GET_ALL_FORMATIONS))
                document =
                    (new GetAllFormationsAction(requestParams).
                        execute(cdmCatalogueManager,servletParameters));
            if (action.equals(Action.GET_ALL_DATA))
                document =
                    (new GetAllDataAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.GET_FORMATION))
                document =
                    (new GetFormationAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.GET_UNIT_ENS))
                document =
                    (new GetUeAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.LAST_SEARCH))
                document =
                    (new LastSearchAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.ADD_TO_BASKET))
                document =
                    (new AddToBasketAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.REMOVE_FROM_BASKET))
                document =
                    (new RemoveFromBasketAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.GET_BASKET))
                document =
                    (new  GetBasketAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            // GetPdfAction writes the PDF straight into the response. A null result means no PDF
            // exists, and the error JSP is shown instead. Both outcomes return here, before
            // statistics and transformation.
            if (action.equals(Action.GET_PDF)) {
                // le PDF est ecrit directement dans la reponse
                if (new GetPdfAction(requestParams, response).
                        execute(cdmCatalogueManager, servletParameters) == null) {
                    logUniform.error (request.getRemoteHost(), "doGet",
                        "Cette formation n'existe pas en format PDF " +
                        servletParameters.toString());
                    result.put (ERROR, "Erreur: Cette formation n'existe pas en format PDF ");
                    request.getRequestDispatcher(Constants.ERROR_JSP).
                        forward (request, response);
                }
                servletParameters.initialise();
                return;
            }
            if (action.equals(Action.GET_LAST_CATALOG))
                document =
                    (new GetLastCatalog(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            if (action.equals(Action.GET_FOCUS))
                document =
                    (new GetFocusAction(requestParams).
                        execute(cdmCatalogueManager, servletParameters));
            
            // The basket size and constants oid are added after the action runs, into the same
            // parameters later passed to getTransformer and getContentType.
            servletParameters.put(ServletParameters.BASKET,
                String.valueOf(cdmCatalogueManager.getBasketSize()));
            servletParameters.put(Uniform.REFERENTIEL, 
                UniformConfig.getConstantsOid());
        }
        catch (Exception e) {
            // Any action failure goes to the static error page, which receives no ERROR message.
            e.printStackTrace();
            logUniform.error (request.getRemoteHost(), "doGet",
                "Erreur Action[" + action + "] " + e);
            request.getRequestDispatcher(Constants.ERROR_HTML).
                forward(request, response);
            servletParameters.initialise();
            return;
        }
        
        // Recorded for every path that reaches this line, including the unimplemented-command path
        // below.
        newStat.record(action, servletParameters.getFirst(ServletParameters._OID), null);
        if (document != null) {
            PrintWriter out = response.getWriter();
            response.setContentType("text/html; charset=ISO-8859-1");
            response.setHeader("Cache-Control", "no-cache");
            // The manager's content type replaces the one set two lines above.
            response.setContentType(cdmCatalogueManager.getContentType(servletParameters));
            
            DOMSource source = new DOMSource(document);
            try {
                // The transformer is chosen from the current parameters and writes directly into
                // the response writer.
                cdmCatalogueManager.getTransformer(servletParameters).
                    transform (source, new StreamResult(out));
            }
            catch (Exception e) {
                e.printStackTrace();
                logUniform.error (request.getRemoteHost(), "doGet",
                    "Erreur de transformation au niveau de l'Action[" + action +
                    "] " + servletParameters.toString() + " " + e);
                
                // Once part of the page is sent, the error page can no longer replace it.
                if (!response.isCommitted())
                    request.getRequestDispatcher(Constants.ERROR_HTML).
                        forward(request, response);
                servletParameters.initialise();
                return;
            }
            servletParameters.initialise();
            return;
        }
        
        // Reached only when no action produced a document.
        logUniform.error (request.getRemoteAddr(), "doGet",
            "Action [" + action + "] non impl\ufffdment\ufffde " +
            servletParameters.toString());
        
        result.put (ERROR, "Erreur: la commande n'est pas (encore?) implementee " );
        request.getRequestDispatcher(Constants.ERROR_JSP).
            forward (request, response);
        servletParameters.initialise();
    }


    /**
     * POST requests go through exactly the same processing as GET.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Les requetes d'une meme session passent l'une apres l'autre : elles partagent les
     * parametres et le manager ranges dans la session.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Interning makes every request of one session lock the same String object, so those
        // requests run one at a time while other sessions proceed in parallel. A missing session
        // is created here.
        synchronized (request.getSession(true).getId().intern()) {
            super.service(request, response);
        }
    }

    /**
     * Initialise le moteur de recherche et le cache.
     */
    public void init(ServletConfig config) throws ServletException {
        // The search engine is set up from the configured config path and index directory. Then
        // both caches are created with the same configured size.
        SearchEngineConfig.initialize(
            UniformConfig.getLuceneConfigPath(), UniformConfig.getIndexDir());
        Cache.getCache (UniformConfig.getCacheSize());
        CacheCatalogs.getCache (UniformConfig.getCacheSize());
    }
}
