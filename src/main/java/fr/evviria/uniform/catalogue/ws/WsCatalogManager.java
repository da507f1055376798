/*
 * Serves catalogue requests for many client sessions, keyed by a session id, through three static
 * Hashtables shared by every instance: per-session parameters, a per-session CdmCatalogueManager,
 * and the time of the last access. getResponse registers or refreshes the session, turns the
 * request bean into a parameter table, runs the one Action matching the command to get a DOM,
 * writes the session state back into the bean and serializes the DOM. A background thread closes
 * sessions idle longer than the timeout. Creating and removing sessions both lock on the class
 * object, and new ids are refused once MAX_SESSIONS sessions exist.
 */
package fr.evviria.uniform.catalogue.ws;

import fr.evviria.uniform.catalogue.CdmCatalogueManager;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.servlets.CataServlet;
import fr.evviria.uniform.servlets.ServletParameters;
import fr.evviria.uniform.servlets.actions.Action;
import fr.evviria.uniform.servlets.actions.AddToBasketAction;
import fr.evviria.uniform.servlets.actions.GetAllDataAction;
import fr.evviria.uniform.servlets.actions.GetAllFormationsAction;
import fr.evviria.uniform.servlets.actions.GetBasketAction;
import fr.evviria.uniform.servlets.actions.GetFocusAction;
import fr.evviria.uniform.servlets.actions.GetFormationAction;
import fr.evviria.uniform.servlets.actions.GetLastCatalog;
import fr.evviria.uniform.servlets.actions.GetUeAction;
import fr.evviria.uniform.servlets.actions.LastSearchAction;
import fr.evviria.uniform.servlets.actions.RemoveFromBasketAction;
import fr.evviria.uniform.stats.LogUniform;
import fr.evviria.uniform.utils.XslTransformer;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class WsCatalogManager 
{

  /**
   * Logs under CataServlet's class name, so web-service entries appear with the servlet's.
   */
  private final static LogUniform logUniform 
      = new LogUniform(CataServlet.class.getName());

  /**
   * Session id to its CdmCatalogueManager, created in notifySession and removed in closeSession.
   */
  private static Hashtable catalogManagerList = new Hashtable();

  /**
   * Session id to its ServletParameters, which keep state such as focus and basket between
   * requests.
   */
  private static Hashtable servletParametersList = new Hashtable();

  /**
   * Session id to a Long of its last access time in milliseconds; an id is a live session only
   * while it has an entry here, and the table's size is what MAX_SESSIONS limits.
   */
  private static Hashtable lifeCycleList = new Hashtable();

  /**
   * One timeout thread shared by all instances, guarded by the class lock in the constructor.
   */
  private static Thread thread;

  /**
   * Read once when the class loads; a missing or non-numeric setting makes parseInt throw, and the
   * class then fails to initialize.
   */
  private final static int MAX_SESSIONS 
      = UniformConfig.getMaxSessionsCatalog();

  /**
   * Falls back to 30 minutes when the setting is missing or invalid, as getMillisOutSessionCatalog
   * does.
   */
  private final static long MILLIS_OUT_SESSION 
      = UniformConfig.getMillisOutSessionCatalog();

  /**
   * The timeout thread is started by the first construction, or again once it has stopped; the
   * search engine is initialized again on every construction.
   */
  public WsCatalogManager() 
  {
    synchronized(WsCatalogManager.class) 
    {
      if(thread == null || !thread.isAlive()) 
      {
        thread = new Thread(new threadTimeOut());
        // a daemon thread does not hold the JVM when the application stops
        thread.setDaemon(true);
        thread.start();
      }
    }
    SearchEngineConfig.initialize(UniformConfig.getLuceneConfigPath(),
        UniformConfig.getIndexDir());

  }

  /**
   * Creates the objects of an id absent from lifeCycleList, or only refreshes its access time if
   * present, all under the class lock so two requests cannot create the same session twice.
   */
  private void notifySession(String id) throws Exception 
  {
    synchronized(WsCatalogManager.class) 
    {

      Object tmp = lifeCycleList.get(id);

      if(tmp == null)  //session inconnue : creation de ses objets
      {
        // With MAX_SESSIONS at 50 and 50 sessions live, a 51st new id is refused, while the 50
        // existing ids are still refreshed because they skip this branch.
        if(lifeCycleList.size() >= MAX_SESSIONS)
        {
          logUniform.fatal("notifySession()",
          "Connexion refuse cause: le maximum des sessions est atteint");
          throw new Exception("Connexion refuse cause: le maximum des sessions est atteint");
        }
        else 
        {
          ServletParameters param = new ServletParameters();
          param.setDefaultValues();
          servletParametersList.put(id, param);
          // If the catalogue manager cannot be built, the parameters just stored are removed so no
          // half-created session remains; lifeCycleList has no entry for the id yet, so its
          // removal changes nothing.
          try 
          {
            CdmCatalogueManager cdmCatalogueManager = new CdmCatalogueManager();
            catalogManagerList.put(id, cdmCatalogueManager);
          }
          catch(Exception ex) 
          {
            servletParametersList.remove(id);
            lifeCycleList.remove(id);
            throw new Exception("Le webService ne peut pas cr\ufffder un objet catalogueManager pour la session (" + id + ")\ncause: " + ex);
          }

        }

      }
      // Stamped only after creation succeeded, so a failed creation never counts against
      // MAX_SESSIONS.
      lifeCycleList.put(id, new Long(System.currentTimeMillis()));

    }
  }

  /**
   * Looks the manager up without locking; if the timeout thread closed the session since the last
   * call, notifySession creates a new one.
   */
  private CdmCatalogueManager getCatalogManagerById(String id) throws Exception 
  {
    CdmCatalogueManager cdmCatalogueManager = (CdmCatalogueManager)catalogManagerList.get(id);

    if(cdmCatalogueManager == null) 
    {
      notifySession(id);
      cdmCatalogueManager = (CdmCatalogueManager)catalogManagerList.get(id);
    }
    return cdmCatalogueManager;
  }

  private ServletParameters getServletParametersById(String id) throws Exception 
  {
    ServletParameters param = (ServletParameters)servletParametersList.get(id);

    if(param == null) 
    {
      notifySession(id);
      param = (ServletParameters)servletParametersList.get(id);
    }
    return param;
  }

  /**
   * notifySession runs first so the session exists, its idle time is reset and the session limit
   * applies before any work.
   */
  public String getResponse(ParametersBean paramsbean, String id) throws Exception 
  {
    notifySession(id);

    ServletParameters param = getServletParametersById(id);
    CdmCatalogueManager cdmCatalogueManager = getCatalogManagerById(id);

    // Besides returning the table, getParameters stores the encoded query string in the session
    // parameters.
    Hashtable params = getParameters(paramsbean, param);

    Document dom = null;

    String cmd = paramsbean.getFirst(ServletParameters._COMMAND);
    String oid = paramsbean.getFirst(ServletParameters._Formation);

    // No command and no formation gives GET_ALL_DATA, recorded in the request table; a formation
    // id alone gives GET_FOCUS, and its focus settings go into the session parameters, so they
    // last beyond this request.
    if(cmd == null || cmd.equals("")) 
    {
      if(oid == null || oid.equals("")) 
      {
        cmd = Action.GET_ALL_DATA;
        params.put(ServletParameters._COMMAND, new String[] { cmd });
      }
      else 
      {
        cmd = Action.GET_FOCUS;
        param.put(ServletParameters._OID_FOCUS, oid);
        param.put(ServletParameters._OID_SUB_PROGRAM, oid);
        param.put(ServletParameters._REDIRECT, "voir_fiche_program");
        param.put(ServletParameters._FOCUS, "parcours");
      }

    }

    // Trimmed so a command with surrounding spaces still matches a constant.
    String action = cmd.trim();

    try 
    {

      // Each branch is checked in turn, not with else; a command that matches none leaves dom
      // null.
      if(action.equals(Action.GET_ALL_FORMATIONS))
      {
        dom = (new GetAllFormationsAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.GET_ALL_DATA))
      {
        dom = (new GetAllDataAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.GET_FORMATION))
      {
        dom = (new GetFormationAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.GET_UNIT_ENS))
      {
        dom = (new GetUeAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.LAST_SEARCH))
      {
        //LastSearchAction
        dom = (new LastSearchAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.ADD_TO_BASKET))
      {
        dom = (new AddToBasketAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.REMOVE_FROM_BASKET))
      {
        dom = (new RemoveFromBasketAction(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.GET_BASKET))
      {
        dom = (new GetBasketAction(params)).execute(cdmCatalogueManager, param);
      }

      // Returns at once with a string starting "URL:" rather than XML, and skips upDateParameters;
      // with _url "base" and _OID "42" it gives "URL:base/" + BASE_ACTION_URL + "?" + command name
      // + "=" + GET_PDF + "&" + oid name + "=42".
      if(action.equals(Action.GET_PDF))
      {
        String url = paramsbean.getFirst("_url");

        String param_oid = paramsbean.getFirst(ServletParameters._OID);

        return "URL:" + url + "/" + Uniform.BASE_ACTION_URL + "?" + ServletParameters._COMMAND + "=" +
            Action.GET_PDF + "&" + ServletParameters._OID + "=" + param_oid;
      }
      if(action.equals(Action.GET_LAST_CATALOG))
      {
        dom = (new GetLastCatalog(params)).execute(cdmCatalogueManager, param);
      }

      if(action.equals(Action.GET_FOCUS))
      {
        dom = (new GetFocusAction(params)).execute(cdmCatalogueManager, param);
      }
    }
    catch(Exception ex) 
    {
      // On failure the session parameters are reset with initialise, so a broken state does not
      // carry into the next request, and the error is rethrown with the id and action.
      ex.printStackTrace();
      logUniform.error("id: " + id, "doGet", "Erreur Action[" + action + "] " +
          ex);
      param.initialise();

      throw new Exception("id: " + id + " Erreur Action[" + action + "] " + ex);

    }

    // Rewrites the caller's bean in place so it receives the session state and basket size along
    // with the XML.
    upDateParameters(id, paramsbean);

    return domToString(dom);
  }

  /**
   * Copies each name and its values array into a table and builds a query string from every name
   * and value pair, both encoded as UTF-8; names ["a","b"] with values [["1","2"],["x y"]] give
   * "a=1&a=2&b=x+y".
   */
  private Hashtable getParameters(ParametersBean pBean, ServletParameters servletParams) throws UnsupportedEncodingException
  {

    Hashtable pr = new Hashtable();

    String[] names = pBean.getNames();

    String[][] values = pBean.getValues();

    String urlParams = "";

    for(int i = 0; i < names.length; i++) 
    {

      // A name given twice keeps only its last values array in the table, yet both still add to
      // the query string.
      pr.put(names[i], values[i]);
      for(int j = 0; j < values[i].length; j++) 
      {
        urlParams += "&" + URLEncoder.encode(names[i], "UTF-8") + "=" + URLEncoder.encode(values[i][j], "UTF-8");
      }
    }

    // Drops the leading "&"; an empty bean leaves the query string "".
    if(urlParams.length() > 0)
      urlParams = urlParams.substring(1);

    servletParams.put(ServletParameters._URL_PARAM, urlParams);

    return pr;
  }
  
  /**
   * Replaces the bean's names and values with every session parameter plus two extra entries, the
   * basket size and the referential oid.
   */
  private void upDateParameters(String id, ParametersBean paramsbean) throws Exception 
  {
    Hashtable param = getServletParametersById(id);

    // Two slots more than the parameter count, for the basket size and the referential oid added
    // after the loop.
    String[] tmp_names = new String[ param.size() + 2 ];
    String[][] tmp_values = new String[ param.size() + 2 ][];

    Object key;

    // Order follows the Hashtable's enumeration, not insertion; the casts rely on keys being
    // Strings and values String arrays.
    Enumeration k = param.keys();
    int i = 0;
    while(k.hasMoreElements()) 
    {
      key = k.nextElement();
      tmp_names[i] = (String)key;
      tmp_values[i] = (String[])param.get(key);
      i++;
    }

    
    tmp_names[i] = ServletParameters.BASKET;
    // getCatalogManagerById re-creates the session if it was closed during the request.
    tmp_values[i] = new String[] { String.valueOf(getCatalogManagerById(id).getBasketSize())};
    tmp_names[i+1] = Uniform.REFERENTIEL;
    tmp_values[i+1] = new String[] { UniformConfig.getConstantsOid()};

    paramsbean.setNames(tmp_names);
    paramsbean.setValues(tmp_values);
  }
  

  /**
   * Serializes the DOM through the transformer from XslTransformer, so the output format is
   * whatever that transformer sets.
   */
  private String domToString(Document dom) throws Exception 
  {

    StringWriter sw = new StringWriter();

    Transformer transformer = XslTransformer.getTransformer();
    StreamResult result = new StreamResult(sw);

    transformer.transform(new DOMSource(dom), result);

    return sw.toString();
  }

  /**
   * Removes the id from all three tables under the class lock; an unknown id changes nothing. The
   * timeout thread also calls this.
   */
  public void closeSession(String id) 
  {
    synchronized(WsCatalogManager.class) 
    {
      try 
      {
        catalogManagerList.remove(id);
        servletParametersList.remove(id);
        lifeCycleList.remove(id);
      }
      catch(Exception e) 
      {
        ;
      }
    }
  }
  
  /**
   * Creates the session if needed, then resets its parameters to their initial values.
   */
  public void initilise(String id) throws Exception
  {
    notifySession(id);
    ServletParameters param = getServletParametersById(id);
    param.initialise();
  }

  /**
   * Builds a new bean from the session parameters with the same layout as upDateParameters: every
   * parameter, then the basket size, then the referential oid.
   */
  public ParametersBean getParametersBean(String id) throws Exception
  {    
    notifySession(id);
    
    ParametersBean paramsbean = new ParametersBean();
    
    Hashtable param = getServletParametersById(id);

    String[] names = new String[ param.size() + 2 ];
    String[][] values = new String[ param.size() + 2 ][];

    Object key;

    Enumeration k = param.keys();
    int i = 0;
    while(k.hasMoreElements()) 
    {
      key = k.nextElement();
      names[i] = (String)key;
      values[i] = (String[])param.get(key);
      i++;
    }
    
    names[i] = ServletParameters.BASKET;
    values[i] = new String[] { String.valueOf(getCatalogManagerById(id).getBasketSize())};
    names[i+1] = Uniform.REFERENTIEL;
    values[i+1] = new String[] { UniformConfig.getConstantsOid()};

    paramsbean.setNames(names);
    paramsbean.setValues(values);

    return paramsbean;
    
  }
  

  /**
   * Checks every 60 seconds and closes sessions idle longer than MILLIS_OUT_SESSION. An interrupt
   * ends the loop.
   */
  class threadTimeOut implements Runnable 
  {

    public threadTimeOut() 
    {

    }

    /**
     * An interrupt ends the loop only after one more sweep, since the sweep below runs whether or
     * not sleep was interrupted.
     */
    public void run() 
    {
      boolean run = true;
      while(run) 
      {
        try 
        {
          Thread.sleep(60000);
        }
        catch(InterruptedException ex) 
        {
          run = false;
        }
        //parcour de la liste et supression des dates d'acces greater ...
        Object key;
        Long val;
        // Walks every id with its access time; closeSession takes the class lock for each removal.
        Enumeration k = lifeCycleList.keys();
        while(k.hasMoreElements()) 
        {
          key = k.nextElement();
          val = (Long)lifeCycleList.get(key);
          // With the 30-minute default, a session idle for more than 1,800,000 ms is closed; a
          // session closed meanwhile has no date left.
          if(val != null && (System.currentTimeMillis() - val.longValue()) >
              MILLIS_OUT_SESSION) 
          {
            closeSession((String)key);
          }
        }
      }
    }
  }
  
}
