package fr.evviria.uniform.catalogue;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocument;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.document.CDMDocumentIdentifierNotFoundException;
import fr.evviria.uniform.document.CDMDocumentNotFoundException;
import fr.evviria.uniform.document.element.CDMConstants;
import fr.evviria.uniform.document.element.CDMOrgUnit;
import fr.evviria.uniform.document.element.CDMProgram;
import fr.evviria.uniform.lucene.CdmLuceneException;
import fr.evviria.uniform.lucene.OidList;
import fr.evviria.uniform.lucene.search.Cache;
import fr.evviria.uniform.lucene.search.CacheCatalogs;
import fr.evviria.uniform.lucene.search.CdmLuceneEmptyIndexException;
import fr.evviria.uniform.lucene.search.CdmLuceneSearcher;
import fr.evviria.uniform.provider.connection.CDMConnection;
import fr.evviria.uniform.provider.connection.CDMConnectionException;
import fr.evviria.uniform.servlets.ServletParameters;
import fr.evviria.uniform.stats.LogUniform;
import fr.evviria.uniform.utils.XslTransformer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.transform.Transformer;

import org.w3c.dom.Document;

/**
 * La classe CdmCatalogueManager gère la recherche de formations, le catalogue des résultats et le panier,
 * ainsi que le choix de la feuille de style de présentation.
 */
public class CdmCatalogueManager {

  /**
   * l'instance du logger
   */
  private static final LogUniform logUniform = new LogUniform(CdmCatalogueManager.class.getName());


  /**
   * Manipulation d'un index lucene
   */
  private static CdmLuceneSearcher luceneSearcher;
  /**  Instance de connexion aux sources CDM */
  private CDMConnection cdmConnection;
  /** le panier universitaire pour stocker les programmes sélectionnés */
  private Basket basket;
  /** catalogue stocke les identifiants des programmes trouvés par la dernière recherche */
  private Catalogue catalog;
  /** indique le catalogue courant : true = panier, false = catalogue de la dernière recherche */
  private boolean isBasket;

  /** l'unité organisationnelle de l'université (chargée à la première demande) **/
  private CDMOrgUnit orgUnitUniv;

  /** les constantes de l'université (chargées à la première demande) **/
  private CDMConstants constantsUniv;

  /**
   * Crée une instance de CdmCatalogueManager avec un panier et un catalogue vides.
   * @throws Exception 
   */
  public CdmCatalogueManager() throws Exception {
    // The field is static, so every new manager replaces the searcher that all instances share.
    luceneSearcher = new CdmLuceneSearcher();
    cdmConnection = new CDMConnection();
    basket = new Basket();
    catalog = new Catalogue();
    isBasket = false;
  }

  /**
   * @return les constantes de l'université.
   * @throws CDMConnectionException 
   * @throws CDMDocumentNotFoundException 
   * @throws CDMDocumentException 
   * @throws CDMDocumentIdentifierNotFoundException 
   */
  private CDMConstants getConstantsUniv() throws CDMConnectionException, CDMDocumentNotFoundException, CDMDocumentException, CDMDocumentIdentifierNotFoundException {

    // Loaded once and then reused. If the read fails, the field stays null and the next call tries
    // again.
    if (constantsUniv == null)
      constantsUniv = (CDMConstants) cdmConnection.readCdmDocument(Uniform.CONSTANTS, UniformConfig.getConstantsOid(),null);

    return constantsUniv;

  }

  /**
   * @return l'unité organisationnelle de l'université.
   * @throws CDMConnectionException 
   * @throws CDMDocumentNotFoundException 
   * @throws CDMDocumentException 
   * @throws CDMDocumentIdentifierNotFoundException 
   */
  private CDMOrgUnit getOrgUnitUniv() throws CDMConnectionException, CDMDocumentNotFoundException, CDMDocumentException, CDMDocumentIdentifierNotFoundException {

    // Same lazy loading as the constants. A failed read leaves null, so the next call retries it.
    if (orgUnitUniv == null)
      orgUnitUniv = (CDMOrgUnit) cdmConnection.readCdmDocument(Uniform.ORGUNIT, UniformConfig.getOrgUnitOid(),null);

    return orgUnitUniv;

  }
  
  /**
   * @return le nombre de programmes contenu dans le panier
   */
  public int getBasketSize() {
    return basket.getTotalPrograms();
  }




  /**
   * Renvoie le document XML correspondant au catalogue des formations trouvées par la requête.
   * @param hashtable les critères de la requete.
   * @param parameters les critères de recherche (pas, codeAnuuaire...).
   * @return le catalogue des formations trouvées suite aux requêtes sous forme d'un document XML.
   */
  public Document searchFormations(Hashtable hashtable,ServletParameters parameters) {
    isBasket = false;
    // pas must be a parseable integer or this throws NumberFormatException before any search.
    int pas = Integer.parseInt(parameters.getFirst(ServletParameters._PAS));
    // Zero-based page bounds: the first page covers indices 0 to pas-1.
    int debut = 0;
    int fin = pas - 1;
    String query="";
    OidList oidList=null;
    CDMDocument cdmDocument = null;
    Catalogue cachedCatalog = null;
    String key;
    String codAnuSearch = parameters.getFirst(ServletParameters._CODE_ANU_SEARCH);
    String lang =  parameters.getFirst(ServletParameters._LANG);
    String focus =  parameters.getFirst(ServletParameters._FOCUS);
    // Recherche dans le cache, puis dans l'index lucene
  
    try {
    	// The cache key is built from the query before the focus clauses are added in
    	// executeRequest, so the focus is added to the key.
    	query = luceneSearcher.createQuery(hashtable);
      
        logUniform.debug("searchFormations()", "** ** ** ** FMO : searchFormations - qs = "+query);
      
        key = Cache.getCache().computeKey(query,codAnuSearch,lang) + "-" + focus;
        cdmDocument = Cache.getCache().getResult(key);
        cachedCatalog = CacheCatalogs.getCache().getResult(key);
      
        // A cache hit needs both the page and its catalogue; otherwise the search is run again.
        if (cdmDocument == null || cachedCatalog == null) {
        	cdmDocument = null;
        	oidList = executeRequest(hashtable, codAnuSearch, lang,focus);
          if (oidList != null)
            logUniform.debug("searchFormations()", "** ** ** ** FMO : oidListsize : " + oidList.getLength());
          else
            logUniform.debug("searchFormations()", "** ** ** ** FMO : oidList null !");
        }


    } catch (CdmLuceneEmptyIndexException e) {
      // An empty index or search failure falls back to the university metadata only, with no
      // programs.
      System.out.println(e.getMessage());
      logUniform.info("searchFormations()", e.getMessage());
      return getAllData(parameters);
    } catch (CdmLuceneException e) {
      e.printStackTrace();
      logUniform.error("searchFormations()", e.toString());
      return getAllData(parameters);
    }
    
    if (cdmDocument == null) {
    	logUniform.debug("searchFormations()", "** ** ** ** FMO : searchFormations - cdmDocument==null");
    	cdmDocument = new CDMDocument();
    	// A fresh catalogue replaces the previous results, so the last search is the only one
    	// kept.
    	catalog = new Catalogue();
    	String oids="";
    	for (int j = 0; j < oidList.getLength(); j++) {
    		oids+="|"+oidList.item(j);
    	}
     	logUniform.debug("searchFormations()", "** ** ** ** FMO : oids : "+oids);
    	catalog.addPrograms(oidList.getOidsVector(),codAnuSearch);
    	catalog.setSearchResult(oidList.getSearchResulltsDoc());
    	// Reset to the first page for every new search.
    	catalog.setDebut(1); 
    	catalog.setParameters(parameters);    	
   	  	parameters.put(ServletParameters.TOTAL_PROGRAMS,String.valueOf(catalog.getTotalPrograms()));
   	  	parameters.put(ServletParameters._DEBUT, "1");
   	  	String pasActivated= parameters.getFirst(ServletParameters._PAS_ACTIVATED);
   	  	// buildCdmDocument may drop unreadable programs from catalog, so totalProgram set above
   	  	// can exceed the final count.
   	  	buildCdmDocument(cdmDocument,debut,fin,catalog, Boolean.valueOf(pasActivated));
   	  	// The first page and the catalogue are cached together; a later hit gives this session
   	  	// that catalogue, its total and the first page again.
   	  	Cache.getCache().insertCDMDocument(key,oidList.getLength(),cdmDocument);
   	  	CacheCatalogs.getCache().insertCatalog(key,oidList.getLength(),catalog);
    } else {
      logUniform.info("searchFormations()","cdmDocument dans le cache!");
      catalog = cachedCatalog;
      catalog.setDebut(1);
      catalog.setParameters(parameters);
      parameters.put(ServletParameters.TOTAL_PROGRAMS,String.valueOf(catalog.getTotalPrograms()));
      parameters.put(ServletParameters._DEBUT, "1");
    }   

    return cdmDocument.getDocument();

  }
  
/**
 * This writes the focus clauses into the caller's hashtable, so the map is modified after the
 * call.
 */
private OidList executeRequest(Hashtable hashtable, String codAnuSearch, String lang,String focus) throws CdmLuceneEmptyIndexException, CdmLuceneException {
	//modification de la recherche
	StringTokenizer tokenizer=new StringTokenizer(focus,",;");
	String focus_OR="";
	while(tokenizer.hasMoreTokens()) focus_OR+=" "+tokenizer.nextToken();
	hashtable.put("__01",new String[] { "__@focus_OR"});
	hashtable.put("__02",new String[] { "AND"});
	hashtable.put("__@focus_OR",new String[] { focus_OR});
	
	String query = luceneSearcher.createQuery(hashtable);
	logUniform.debug("executeRequest()", "** ** ** ** FMO : requete : "+query);
    // appel de la méthode de requète sur l'index de lucene
    return  executeRequest(query, codAnuSearch, lang);
	
}

/**
 * Passes the query straight to the index, with no cache.
 */
private OidList executeRequest(String query, String codAnuSearch, String lang) throws CdmLuceneEmptyIndexException, CdmLuceneException {
    // appel de la méthode de requète sur l'index de lucene
    return luceneSearcher.query(query,codAnuSearch, lang);
}

  
  /**
   * Renvoie le document XML correspondant à une page du catalogue courant (dernière recherche ou panier).
   * @param parameters les critères de recherche (pas, debut...)
   * @return le catalogue des formations trouvees sous forme d'un document XML
   */
  public Document getLastCatalog(ServletParameters parameters) {

    // Both _pas and _debut must be present and numeric, or parsing throws.
    int pas = Integer.parseInt(parameters.getFirst(ServletParameters._PAS));
    int debut = Integer.parseInt(parameters.getFirst(ServletParameters._DEBUT));

    Catalogue lastCatalog;
    if (isBasket)
      lastCatalog = basket;
    else
      lastCatalog = catalog;

    // The catalogue state parameters are restored before the empty check, so they also reach the
    // fallback page.
    lastCatalog.setParameters(parameters);
    // An empty catalogue or basket shows only the university metadata.
    if (lastCatalog.getTotalPrograms() == 0){
      return getAllData(parameters);
    }

    lastCatalog.setDebut(debut);
    // Snaps the requested start to its page start. For example, _debut=17 with pas=10 gives 11.
    debut=lastCatalog.getDebut(pas); // verifie le debut
    parameters.put(ServletParameters._DEBUT, String.valueOf(debut));

    // Converts to zero-based for buildCdmDocument. The value sent back in _debut stays one-based.
    debut--;
    int fin = debut + pas - 1;
    CDMDocument cdmDocument = new CDMDocument();
    parameters.put(ServletParameters.TOTAL_PROGRAMS,String.valueOf(lastCatalog.getTotalPrograms()));
    String pasActivated= parameters.getFirst(ServletParameters._PAS_ACTIVATED);
    buildCdmDocument(cdmDocument,debut,fin,lastCatalog, Boolean.valueOf(pasActivated));

    return cdmDocument.getDocument();
  }

  /**
   * Renvoie un document XML contenant seulement les constantes et l'unité organisationnelle de l'université.
   * @param parameters  les critères de recherche
   * @return le document XML.
   */
  public Document getAllData(ServletParameters parameters) {
    // Each part is added on its own, so a failure in one still returns the other.
    CDMDocument cdmDocument = new CDMDocument();
    try {
      cdmDocument.addMetaData(getConstantsUniv().getDocument());
    } catch (Exception e) {
      System.out.println(e.getMessage());
      logUniform.info("getAllData()", e.getMessage());
    }
    try {
      cdmDocument.addCdmElement(getOrgUnitUniv());
    } catch (Exception e) {
      System.out.println(e.getMessage());
      logUniform.info("getAllData()", e.getMessage());
    }


    return cdmDocument.getDocument();
  }

  
  /**
   * Renvoie le document XML complet d'une formation.
   * @param parameters les critères du choix de la formation (oid et codAnu).
   * @return le document XML de la formation, ou null en cas d'erreur.
   */
  public Document getFormation(ServletParameters parameters) {

    CDMProgram cdmProgram = null;
    String oid = parameters.getFirst(ServletParameters._OID);

    try {
      String codAnuCatalog = parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM);
      // The full program is read here, while catalogue pages use the shorter "program" form.
      cdmProgram = (CDMProgram) cdmConnection.readCdmDocument(Uniform.PROGRAMCOMPLET,oid,codAnuCatalog);

    } catch (CDMConnectionException e) {
      e.printStackTrace();
      logUniform.error("getFormation()", e.toString());
      return null;

    } catch (CDMDocumentException e) {
      e.printStackTrace();
      logUniform.error("getFormation()", e.toString());
      return null;
    } catch (CDMDocumentNotFoundException e) {
      System.out.println(e.getMessage());
      logUniform.info("getFormation()", e.getMessage());
      return null;

    } catch (CDMDocumentIdentifierNotFoundException e) {
      System.out.println(e.getMessage());
      logUniform.error("getFormation()", e.getMessage());
      return null;
    }

    // Missing constants only drop the metadata, and the program is still returned.
    try {
    	cdmProgram.addMetaData(getConstantsUniv().getDocument());
    } catch (Exception e) {
    	System.out.println(e.getMessage());
    	logUniform.info("getFormation()", e.getMessage());
    }

    return cdmProgram.getDocument();

  }

  /**
   * Renvoie le document du programme correspondant au focus ( null si aucun programme n'est trouvé ).
   * @param parameters les critères du focus ( codAnuuaire...).
   * @return le document XML du programme.
   */
  public Document getFocus(ServletParameters parameters) {

    CDMProgram cdmProgram = null;

    String codAnu = parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM);
    String lang = parameters.getFirst(ServletParameters._LANG);
    String focus = parameters.getFirst(ServletParameters._FOCUS);
    String oidFocus = parameters.getFirst(ServletParameters._OID_FOCUS);

    Hashtable hashtable=new Hashtable();
    
    // The lookup is by identifier, and the focus clauses are added on top by executeRequest.
    hashtable.put("__1",new String[] { "__@ident"});
    hashtable.put("__@ident",new String[] { oidFocus});
    OidList oidList=null;
    try{
    	oidList =  executeRequest(hashtable, codAnu, lang,focus);
    } catch (CdmLuceneEmptyIndexException e) {
      System.out.println(e.getMessage());
      logUniform.info("getSubProgram()", e.getMessage());
      return null;
    } catch (CdmLuceneException e) {
      e.printStackTrace();
      logUniform.error("getSubProgram()", e.toString());
      return null;
    }

    if (oidList != null && oidList.getLength() != 0) {

      Vector v = oidList.getOidsVector();
      // Only the first hit is used, and its oid is written back into the parameters for the
      // stylesheet.
      String oid = (String) v.get(0); // un seul element dans le vecteur
      parameters.put(ServletParameters._OID, oid);


      try {
        
        cdmProgram = (CDMProgram) cdmConnection.readCdmDocument(Uniform.PROGRAM, oid, codAnu);

      } catch (CDMConnectionException e) {
        e.printStackTrace();
        logUniform.error("getSubProgram()", e.toString());
        return null;
      } catch (CDMDocumentException e) {
        e.printStackTrace();
        logUniform.error("getSubProgram()", e.toString());
        return null;

      } catch (CDMDocumentNotFoundException e) {
        // A program that is not found returns null without logging.
        return null;

      } catch (CDMDocumentIdentifierNotFoundException e) {
        System.out.println(e.getMessage());
        logUniform.error("getSubProgram()", e.getMessage());
        return null;
      }

      return cdmProgram.getDocument();
    }

    return null;
  }

  /**
   * Renvoie une page du catalogue de la dernière recherche (isBasket passe à false).
   * @param parameters les critères de la recherche ( codeAnuuaire...)
   * @return le document résultats sous la forme d'un document XML.
   */
  public Document getLastSearch(ServletParameters parameters) {
    isBasket = false;
    return getLastCatalog(parameters);
  }

  /**
   * Ajoute une formation au panier et renvoie la dernière page du panier (isBasket passe à true).
   * @param parameters les critères de la recherche ( codeAnu, oid ).
   * @return le document résultats sous la forme d'un document XML contenant le panier
   */
  public Document addToBasket(ServletParameters parameters) {

    isBasket = true;
    String codAnuCatalog = parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM);
    String oid = parameters.getFirst(ServletParameters._OID);
    basket.addProgram(oid, codAnuCatalog);


    // The state parameters are merged before _pas is read, so a stored _pas can apply here.
    basket.setParameters(parameters);

    int pas = Integer.parseInt(parameters.getFirst(ServletParameters._PAS));
    // Computes the one-based start of the last page, so the newly added program is visible. With
    // pas=10: 23 programs give 20+0+1=21; 20 programs give 20-10+1=11.
    int modulo = (basket.getTotalPrograms() % pas);
    int debut = ((basket.getTotalPrograms() / pas) * pas) + ((modulo == 0) ? -pas : 0) + 1;
    parameters.put(ServletParameters._DEBUT, String.valueOf(debut));
    basket.setDebut(debut);
    debut--; // par convention ( premier indice = 0 )
    int fin = debut + pas - 1;
    CDMDocument cdmDocument = new CDMDocument();
    parameters.put(ServletParameters.TOTAL_PROGRAMS,String.valueOf(basket.getTotalPrograms()));
    String pasActivated= parameters.getFirst(ServletParameters._PAS_ACTIVATED);
    buildCdmDocument(cdmDocument,debut,fin,basket, Boolean.valueOf(pasActivated));

    return cdmDocument.getDocument();
  }

  /**
   * Retire une formation du panier puis appelle getLastCatalog.
   * @param parameters les critères du panier
   * @return le document sous la forme d'un document XML (en mode panier).
   */
  public Document removeFromBasket(ServletParameters parameters) {

    isBasket = true;
    String oid = parameters.getFirst(ServletParameters._OID);
    String codAnuCatalog = parameters.getFirst(ServletParameters._CODE_ANU_PROGRAM);

    // Removing a program that is not in the basket changes nothing. The page is then recomputed
    // and clamped by getDebut.
    basket.removeProgram(oid, codAnuCatalog);

    return getLastCatalog(parameters);
  }

  /**
   * @param parameters les critères du panier
   * @return le document sous la forme d'un document XML (contenant le panier).
   */
  public Document getBasket(ServletParameters parameters) {

    isBasket = true;
    // provoque appel de la fonction getLastCatalog qui retourne le contenu du panier
    return getLastCatalog(parameters);
  }

  /**
   * Construit un cdmDocument à partir d'un catalogue donné : méta-données, unité organisationnelle
   * puis programmes de la page demandée. Les programmes illisibles sont retirés du catalogue.
   * @param cdmDocument objet cdmDocument où l'on ajoute les éléments
   * @param debut indice du premier programme de la page
   * @param fin indice du dernier programme de la page
   * @param catalog catalogue contenant la liste des programmes ainsi que les résultats de recherche
   * @param isPagination si false, tous les programmes du catalogue sont ajoutés
   */
  private void buildCdmDocument(CDMDocument cdmDocument,int debut,int fin,Catalogue catalog, boolean isPagination) {

    try {
      logUniform.debug("buildCdmDocument()", "** ** ** ** FMO : buildCdmDocument - start/stop : " + debut + "/" + fin);
      cdmDocument.addMetaData(getConstantsUniv().getDocument());
      cdmDocument.addMetaData(catalog.getSearchResults());
    } catch (Exception e) {
      System.out.println(e.getMessage());
      logUniform.info("buildCdmDocument()",e.getMessage());
    }
    try {
      cdmDocument.addCdmElement(getOrgUnitUniv());
    } catch (Exception e) {
      System.out.println(e.getMessage());
      logUniform.info("buildCdmDocument()",e.getMessage());
    }
    CDMProgram cdmProgram;
    // Without pagination the page bounds are ignored and the whole catalogue is rendered.
    if (!isPagination)
      debut = 0;
   
    // The size is re-read each pass because failed programs are removed during the loop.
    for (int i = debut; (i <= fin || !isPagination) && i < catalog.getTotalPrograms(); i++) {
      cdmProgram = null;
      try {
        ProgramIdentifier identifier = catalog.item(i);
        cdmProgram = (CDMProgram) cdmConnection.readCdmDocument(Uniform.PROGRAM,  identifier.getOid(), identifier.getCodAnu());

      } catch (CDMConnectionException e) {
        e.printStackTrace();
        logUniform.error("buildCdmDocument()",e.toString());
        // Removal shifts the next program into index i, so i is decremented to read it again. fin
        // is not adjusted, so the page fills with following programs. All four failure branches
        // remove the program for good.
        catalog.removeProgram(i);
        i--;
        continue;
        
      } catch (CDMDocumentException e) {
        e.printStackTrace();
        logUniform.error("buildCdmDocument()",e.toString());
        catalog.removeProgram(i);
        i--;
        continue;
      } catch (CDMDocumentNotFoundException e) {
        catalog.removeProgram(i);
        i--;
        continue;
      } catch (CDMDocumentIdentifierNotFoundException e) {
        System.out.println(e.getMessage());
        logUniform.error("buildCdmDocument()",e.getMessage());
        catalog.removeProgram(i);
        i--;
        continue;
      }

      // Programs are appended in catalogue order after the metadata and the organisational unit.
      cdmDocument.addCdmElement(cdmProgram);
    }
  }

  /**
   * Renvoie le type MIME d'un contenu à partir de la valeur du paramètre xsl
   * utilisé le cas échéant pour fixer l'attribut "Content-Type" de la
   * réponse HTTP
   * @return le type MIME
   */
  public String getContentType(ServletParameters parameters) {
    String xsl = parameters.getFirst(ServletParameters._XSL);
    if (xsl == null)
      return "text/html";
    // "no" sends raw XML and "first" is also served as XML. Any other value, or no value, gives
    // HTML.
    return (xsl.equals("no") || xsl.equals("first")) ? "text/xml" : "text/html";
  }

  /**
   * Renvoie le transformeur à utiliser pour produire le contenu demandé
   * @param parameters les paramètres reçus avec la requête
   * @return le transformeur à utiliser
   * @throws Exception
   */
  public Transformer getTransformer(ServletParameters parameters)
 throws Exception {
    Transformer transformer;
    String xslFile = getTransformerXslFile(parameters);
    // An empty name means _xsl=no, and the default transformer is used without a stylesheet.
    if (xslFile.length() > 0) {
      transformer = XslTransformer.getTransformer(getClass().getResource(xslFile).toString());
    }
    else
      transformer = XslTransformer.getTransformer();
    // The output encoding and fixed URL parameters are set first. A request parameter with the
    // same name, such as baseActionURL, overrides them in the loop below.
    transformer.setOutputProperty("encoding", "ISO-8859-1");
    transformer.setParameter(ServletParameters.BASE_ACTION_URL, Uniform.BASE_ACTION_URL);
    transformer.setParameter(ServletParameters.BASE_MEDIA_URL, Uniform.BASE_MEDIA_URL);
    transformer.setParameter(ServletParameters.ABS_ACTION_URL, parameters.getFirst(ServletParameters.ABS_BASE_URL));

    Enumeration keyList = parameters.keys();
    String parameterName;
    while (keyList.hasMoreElements()) {
      parameterName = (String) keyList.nextElement();
      // chaque paramètre de la requête est transmis à la feuille de style
      transformer.setParameter(parameterName, parameters.getFirst(parameterName));
    }

    return transformer;
  }

  private String getTransformerXslFile(ServletParameters parameters) {
    // A missing _xsl reads as "", so the stylesheet is chosen below.
    if (parameters.getFirst(ServletParameters._XSL).equals("no"))
      return "";
    String basicXslFileName = basicXslFileName(parameters);
    String defaultXslFileName = getDefaultXslFileName(parameters);
    String xslFileName = getXslFileName(parameters);

    // The fallback order is profile file, then the default profile with _redirect, then the
    // configured default stylesheet. Each name has to pass the ".." check first.
    if (!isWithinXslDir(xslFileName) || getClass().getResource(UniformConfig.getXslDir() + xslFileName) == null) {
      logUniform.info("getTransformerXslFile", "xsl introuvable:["+xslFileName+"] "+parameters.toString());
      if (!isWithinXslDir(defaultXslFileName) || getClass().getResource(UniformConfig.getXslDir() + defaultXslFileName) == null) {
        logUniform.info("getTransformerXslFile", "xsl defaultXSL introuvable:["+defaultXslFileName+"] "+parameters.toString());
        if (!isWithinXslDir(basicXslFileName)) {
          logUniform.info("getTransformerXslFile", "xsl basicXsl introuvable:["+basicXslFileName+"] "+parameters.toString());
          throw new IllegalArgumentException("xsl introuvable:[" + basicXslFileName + "]");
        }
        // The basic file is returned even when the resource is missing, so getTransformer fails
        // later on the null URL.
        if (getClass().getResource(UniformConfig.getXslDir() + basicXslFileName) == null) {
          logUniform.info("getTransformerXslFile", "xsl basicXsl introuvable:["+basicXslFileName+"] "+parameters.toString());
        }
        return UniformConfig.getXslDir() + basicXslFileName;
      }
      return UniformConfig.getXslDir() + defaultXslFileName;

    }
    return UniformConfig.getXslDir() + xslFileName;
  }

  private boolean isWithinXslDir(String fileName) {
    // Both slash kinds are separators, so "..\x" is also rejected. A ".." embedded inside a longer
    // name, such as "a..b", is allowed.
    StringTokenizer tokens = new StringTokenizer(fileName, "/\\");
    while (tokens.hasMoreTokens()) {
      if (tokens.nextToken().equals(".."))
        return false;
    }
    return true;
  }

  /**
   * This name uses only configuration values plus _lang, so it is the last fallback. A null value
   * becomes the text "null".
   */
  private String basicXslFileName(ServletParameters parameters) {
    StringBuffer tmpFileName = new StringBuffer();
    tmpFileName.append("/");
    tmpFileName.append(UniformConfig.getxslProfil());
    tmpFileName.append("/");
    tmpFileName.append(UniformConfig.getDefaultXsl());
    tmpFileName.append("_");
    tmpFileName.append(parameters.getFirst(ServletParameters._LANG));
    tmpFileName.append(".xsl");
    return tmpFileName.toString();
  }

  private String getDefaultXslFileName(ServletParameters parameters) {
    StringBuffer tmpFileName = new StringBuffer();
    tmpFileName.append("/");
    tmpFileName.append(UniformConfig.getxslProfil());
    tmpFileName.append("/");
    tmpFileName.append(parameters.getFirst(ServletParameters._REDIRECT));
    tmpFileName.append("_");
    tmpFileName.append(parameters.getFirst(ServletParameters._LANG));
    tmpFileName.append(".xsl");
    return tmpFileName.toString();
  }

  /**
   * Built entirely from request values, which is why the caller checks it for "..".
   */
  private String getXslFileName(ServletParameters parameters) {
    StringBuffer tmpFileName = new StringBuffer();
    tmpFileName.append("/");
    tmpFileName.append(parameters.getFirst(ServletParameters._PROFIL));
    tmpFileName.append("/");
    tmpFileName.append(parameters.getFirst(ServletParameters._REDIRECT));
    tmpFileName.append("_");
    tmpFileName.append(parameters.getFirst(ServletParameters._LANG));
    tmpFileName.append(".xsl");
    return tmpFileName.toString();
  }
}
