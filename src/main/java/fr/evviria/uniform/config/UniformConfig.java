/*
 * Loads the application configuration once from an XML file, parsed with Commons Digester using an
 * XML rules file, both read from the classpath, and caches the resulting UniformConfigBean. Static
 * getters read values from that bean and often build paths from them: the database path joins the
 * root and base name, and XSL paths join the XSL directory with a file name normalized by
 * filterPath. Some numeric getters replace missing or bad values with defaults. validate checks
 * required fields and that the referenced classpath resources exist; main runs validate and then
 * print. realPath is computed when the class loads, from the classpath root's location.
 */
package fr.evviria.uniform.config;

import fr.evviria.uniform.ant.Emulator;
import fr.evviria.uniform.config.digester.Filter;
import fr.evviria.uniform.config.digester.UniformConfigBean;
import fr.evviria.uniform.constants.Uniform;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.xml.sax.SAXException;

/**
 * <p>Description : classe de recupération de la configuration de l'application </p>
 */
public class UniformConfig 
{
    /**
     * l'instance de la classe de configuration
     */
  private static UniformConfigBean uniformConfigBean = null;

  /**
   * Set once in the static block; always ends with "/".
   */
  static final String realPath;

  static{
      // If the classpath root has no URL, location is null and toURI throws, so the class cannot
      // load; a root of /srv/app/WEB-INF/classes gives realPath "/srv/app/".
      URL location = UniformConfig.class.getResource("/");
      // The URI decodes the path, so spaces and accents in the directory names are kept.
      File f;
      try {
          f = new File(location.toURI());
      } catch (URISyntaxException e) {
          throw new ExceptionInInitializerError(e);
      }
      //remonte de deux répertoires
      realPath = f.getParentFile().getParentFile().getPath() + "/";
  }

  /**
   * Parses on the first call and caches the bean; if parsing fails the error is only printed, the
   * bean stays null, the next call parses again and the getters then throw NullPointerException.
   */
  public static UniformConfigBean getUniformConfigBean()
  {
      Digester digester = null;
      if(uniformConfigBean == null)
      {
          digester = DigesterLoader.createDigester(
                  UniformConfig.class.getResource(Uniform.UNIFORM_CONFIG_RULES_FILE_PATH));
          try
          {
           uniformConfigBean = (UniformConfigBean)
                  digester.parse(UniformConfig.class.getResourceAsStream(Uniform.UNIFORM_CONFIG_FILE_PATH));
          }
          catch(IOException ex)
          {
              ex.printStackTrace();
          }
          catch(SAXException ex)
          {
              ex.printStackTrace();
          }
      }
      return uniformConfigBean;
  }

  public static String getSiteUrl()
  {
    return getUniformConfigBean().getSiteConfig().getUrl();
  }

  public static String getNameSpace()
  {
    return getUniformConfigBean().getOaiConfig().getNameSpace();
  }

  public static String getSchemaLocation()
  {
    return getUniformConfigBean().getOaiConfig().getSchemaLocation();
  }

  /**
   * With root "/data/" and base name "cat", getDbRoot gives "/data", so the result is "/data/cat".
   */
  public static String getBasePath()
  {
      return getDbRoot() + "/" + getUniformConfigBean().getBaseConfig().getName();
  }

  public static String getBaseName()
  {
      return getUniformConfigBean().getBaseConfig().getName();
  }

  /**
   * Normalized with filterPath: one leading "/", no trailing separator, forward slashes only.
   */
  public static String getDbRoot()
  {
      return filterPath(getUniformConfigBean().getBaseConfig().getPath());
  }

  /**
   * Unlike getDbRoot, the init path is used as written, without filterPath.
   */
  public static String getInitDbDir()
  {
      return getUniformConfigBean().getBaseConfig().getInitBaseConfig().getPath() + "/" + getBaseName();
  }

  public static String getImportDir()
  {
      return getUniformConfigBean().getBaseConfig().getImportPath();
  }

  public static String getLogin()
  {
      return getUniformConfigBean().getBaseConfig().getLogin();
  }

  public static String getPass()
  {
      return getUniformConfigBean().getBaseConfig().getPass();
  }

  /**
   * filterPath supplies the "/" between PROPERTIES_DIR and the file name.
   */
  public static String getLuceneConfigPath()
  {
      return Uniform.PROPERTIES_DIR + filterPath(getUniformConfigBean().getQueryConfig().getFileName());
  }

  /**
   * Throws NumberFormatException when the cache size is missing or not numeric; no default
   * applies.
   */
  public static int getCacheSize()
  {
      return Integer.parseInt(getUniformConfigBean().getQueryConfig().getCacheSize());
  }

  /**
   * The directory getters below append a constant to the base or documents path, so all of them
   * move with the base name.
   */
  public static String getPdfDir()
  {
      return getBasePath() + Uniform.PDF_DIR;
  }

  public static String getOaiDir()
  {
      return getBasePath() + Uniform.OAI_DIR;
  }

  public static String getCdmToPdfPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getDom2Pdf());
  }

  public static String getSofToOrgUnitPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getSof2Orgunit());
  }

  public static String getExtractProgramXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getExtractProgram());
  }

  public static String getCdmToOaiXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getCdm2oai());
  }

  public static String getConstantsToLisSetsXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getConstants2listSets());
  }

  public static String getSlightCdmXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getSlightCdm());
  }

  public static String getFilterProgramXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getFilterProgram());
  }

  public static String getCdmDocXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getCdmDocument());
  }

  /**
   * Returns each filter's XSL as a classpath URL string, found through Emulator's class; when a
   * lookup fails, the exception is swallowed and the slot is not used, so with three filters and
   * the second one absent the array is [url1, url3, null].
   */
  public static String[] getSofToCdmFilterPath()
  {
     int i = 0;
     String[] tabFiles = new String[getUniformConfigBean().getXslConfig().getFilters().size()];
     for (Filter filter : getUniformConfigBean().getXslConfig().getFilters())
     {
         try
         {
            String url = getXslDir() + filterPath(filter.getXsl());
            tabFiles[i++] = Emulator.class.getResource(url).toString();
         }
         catch (Exception ex) {}
     }
     return tabFiles;
  }

  public static String getMetaDataLocationXPath()
  {
      return getUniformConfigBean().getXslConfig().getMetaDataLocation();
  }

  public static String getLovUpdateXslPath()
  {
      return getXslDir() + filterPath(getUniformConfigBean().getXslConfig().getLovSofUpdate());
  }

  public static String getXslDir()
  {
      return Uniform.XSL_DIR;
  }

  public static String getIndexDir()
  {
      return getBasePath() + Uniform.INDEX_DIR;
  }

  public static String getDocumentsDir()
  {
      return getBasePath() + Uniform.DOCUMENTS_DIR;
  }

  public static String getOrgUnitDir()
  {
      return getDocumentsDir() + Uniform.ORGUNIT_DIR;
  }

  public static String getOrgUnitOid()
  {
      return getUniformConfigBean().getBaseConfig().getInitBaseConfig().getOrgUnitName();
  }

  public static String getConstantsDir()
  {
      return getDocumentsDir() + Uniform.CONSTANTS_DIR;
  }

  public static String getConstantsOid()
  {
      return getUniformConfigBean().getBaseConfig().getInitBaseConfig().getConstantesName();
  }

  /**
   * Returns the configured mode only if it parses as an integer; a non-numeric, missing or null
   * value, or a missing view section, gives "0".
   */
  public static String getAfficheMode()
  {
    String afficheMode = null;
    try
    {
     afficheMode = getUniformConfigBean().getViewConfig().getAfficheMode();
     Integer.parseInt(afficheMode);
    }catch (Exception ex)
    { afficheMode = "0"; }
    return afficheMode;
  }

  /**
   * retourne l'année de recherche configurée
   *
   * @return String
   */
  public static String getCodAnuSearsh()
  {
      return getUniformConfigBean().getQueryConfig().getYearSearch();
  }

  /**
   * retourne la longeur du maximun d'un affichage de résultat
   *
   * @return String
   */
  public static String getCataloguePas()
  {
    // Returns the configured page size as written when it is a positive integer, so "25" stays
    // "25"; "0", "-3", " 25" with spaces, or a missing value give "10".
    String pas;
    int inter;
    try
    {
      pas = getUniformConfigBean().getViewConfig().getPas();
      inter = Integer.parseInt(pas);
      if(inter <= 0)
        return "10";
    }
    catch(Exception ex)
    {
      return "10";
    }
    return pas;
  }

  /**
   * retourne le profil xsl d'affichage
   *
   * @return String
   */

  public static String getxslProfil()
  {
    return getUniformConfigBean().getViewConfig().getProfil();
  }

  public static String getDefaultXsl()
  {
    return getUniformConfigBean().getViewConfig().getDefaultXsl();
  }

  /**
   * retourne la langue du catalogue par defaut
   *
   * @return String
   */

  public static String getDefaultLang()
  {
    return getUniformConfigBean().getViewConfig().getLang();
  }

  /**
   * retourne une valeur booleen si la pagination est activée ou pas
   * @return boolean
   */
  public static boolean isPasActivated()
  {
      // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing or other
      // value turns pagination off.
      return Boolean.valueOf(getUniformConfigBean().getViewConfig().getPasActivated()).booleanValue();
  }


  /**
   * Gives the path one leading separator, strips trailing separators and turns backslashes into
   * "/": "xsl\dom2pdf.xsl/" becomes "/xsl\dom2pdf.xsl", then "/xsl/dom2pdf.xsl"; a null path
   * throws inside and is returned as null.
   */
  private static String filterPath(String path)
  {
      try
      {
         int length;
         // A path already starting with "/" or "\" is left as it is; backslashes are converted
         // only at the end.
         if ((path.indexOf('/') != 0) && (path.indexOf('\\') != 0))
         {
             path = "/" + path;
         }
         length = path.length();
         while(path.lastIndexOf('/') == (length -1) ||
               (path.lastIndexOf('\\') == (length -1)))
         {
             path = path.substring(0,path.length()-1);
             length = path.length();
         }
         return path.replace('\\', '/');
      }
      catch(Exception e)
      {
          return path;
      }
  }

  /**
   * The directory two levels above the classpath root, with a trailing "/".
   */
  public static String getAppContextPath()
  {
      return realPath;
  }

  /**
   * Ws Parameters
   */

  public static int getMaxSessionsCatalog()
  {
    // Throws NumberFormatException when the setting is missing or not numeric; WsCatalogManager
    // reads this when its class loads.
    return Integer.parseInt(getUniformConfigBean().getCataWebService().getMaxSessions());
  }

  /**
   * A missing or non-numeric value gives 30 * 60000 = 1,800,000 ms, and that value is written back
   * into the bean so later reads return it too.
   */
  public static long getMillisOutSessionCatalog()
  {
      long milli;
      try
      {
        milli = Long.parseLong(getUniformConfigBean().getCataWebService().getMillisOutSession());
      }
      catch(Exception ex)
      {
          milli = 30 * 60000 ;
          getUniformConfigBean().getCataWebService().setMillisOutSession(String.valueOf(milli));
      }
      return milli;
  }

  /**
   * Prints the raw configured values, before any filterPath or default is applied.
   */
  public static void print()
  {
      UniformConfigBean bean = getUniformConfigBean();
      System.out.println("name: " + bean.getBaseConfig().getName());
      System.out.println("path: " + bean.getBaseConfig().getPath());
      System.out.println("import: " + bean.getBaseConfig().getImportPath());
      System.out.println("initpath: " + bean.getBaseConfig().getInitBaseConfig().getPath());
      System.out.println("constantes: " + bean.getBaseConfig().getInitBaseConfig().getConstantesName());
      System.out.println("orgUnit: " + bean.getBaseConfig().getInitBaseConfig().getOrgUnitName());
      System.out.println("queryfile: " + bean.getQueryConfig().getFileName());
      System.out.println("annee: " + bean.getQueryConfig().getYearSearch());
      System.out.println("dom2pdf: " + bean.getXslConfig().getDom2Pdf());
      System.out.println("extractProgram: " + bean.getXslConfig().getExtractProgram());
      System.out.println("cdm2oai: " + bean.getXslConfig().getCdm2oai());
      System.out.println("constantes2listSets: " + bean.getXslConfig().getConstants2listSets());
      System.out.println("profile: " + bean.getViewConfig().getProfil());
      System.out.println("sof2orgUnit: " + bean.getXslConfig().getSof2Orgunit());
      System.out.println("slightCdm: " + bean.getXslConfig().getSlightCdm());
      System.out.println("afficheMode: " + bean.getViewConfig().getAfficheMode());
      System.out.println("Lang: " + bean.getViewConfig().getLang());
      System.out.println("pas: " + bean.getViewConfig().getPas());
      System.out.println("activatedpas: " + bean.getViewConfig().getPasActivated());
  }

  /**
   * Checks run in order and the first failure is thrown; a missing section makes a getter throw
   * NullPointerException, which becomes a single validation error naming both configuration files.
   */
  public static void validate() throws UniformConfigValidationException
  {
      UniformConfigBean bean = getUniformConfigBean();
      try
      {
      if(bean.getBaseConfig().getName().equals(""))
         throw new UniformConfigValidationException("Le nom de la base est vide");
      if(bean.getBaseConfig().getPath().equals(""))
         throw new UniformConfigValidationException("Le chemin de la base est vide");
      if(bean.getBaseConfig().getInitBaseConfig().getConstantesName().equals(""))
         throw new UniformConfigValidationException("Le nom des constantes est vide");
      if(bean.getBaseConfig().getInitBaseConfig().getOrgUnitName().equals(""))
          throw new UniformConfigValidationException("Le nom du orgUnit est vide");
      if(bean.getBaseConfig().getImportPath().equals(""))
         throw new UniformConfigValidationException("Le chemin du repertoire import est vide");
      if(bean.getBaseConfig().getInitBaseConfig().getPath().equals(""))
         throw new UniformConfigValidationException("Le chemin du repertoire InitDb est vide");
      // The resource checks use the same computed classpath paths the getters return, so they test
      // what the application will actually load.
      if(UniformConfig.class.getResource(UniformConfig.getLuceneConfigPath())==null)
         throw new UniformConfigValidationException("Le chemin du fichier luceneQuery [" + UniformConfig.getLuceneConfigPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getCdmToPdfPath())==null)
          throw new UniformConfigValidationException("La xsl dom2pdf [" + UniformConfig.getCdmToPdfPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getExtractProgramXslPath())==null)
          throw new UniformConfigValidationException("La xsl extractProgram [" + UniformConfig.getExtractProgramXslPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getCdmToOaiXslPath())==null)
          throw new UniformConfigValidationException("La xsl cdm2oai [" + UniformConfig.getCdmToOaiXslPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getConstantsToLisSetsXslPath())==null)
          throw new UniformConfigValidationException("La xsl constantsToLisSets [" + UniformConfig.getConstantsToLisSetsXslPath() + "] est introuvable");
      // The profile is looked up under "/xsl/" directly, not through getXslDir and filterPath.
      if(UniformConfig.class.getResource("/xsl/" + UniformConfig.getxslProfil())==null)
          throw new UniformConfigValidationException("Le profil xsl [" + UniformConfig.getxslProfil() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getSofToOrgUnitPath())==null)
          throw new UniformConfigValidationException("La xsl sof2orgUnit [" + UniformConfig.getSofToOrgUnitPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getSlightCdmXslPath())==null)
          throw new UniformConfigValidationException("La xsl slightCdm [" + UniformConfig.getSlightCdmXslPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getCdmDocXslPath())==null)
          throw new UniformConfigValidationException("La xsl cdmDocument [" + UniformConfig.getCdmDocXslPath() + "] est introuvable");
      if(UniformConfig.class.getResource(UniformConfig.getLovUpdateXslPath())==null)
          throw new UniformConfigValidationException("La xsl lovSofUpdate [" + UniformConfig.getLovUpdateXslPath() + "] est introuvable");

      if(bean.getViewConfig().getAfficheMode().equals(""))
         throw new UniformConfigValidationException("Le mode d'affichage est vide");
      if(bean.getViewConfig().getLang().equals(""))
         throw new UniformConfigValidationException("La langue par defaut est vide");
      if(bean.getViewConfig().getPas().equals(""))
         throw new UniformConfigValidationException("La valeur du pas est vide");
      if(bean.getViewConfig().getPasActivated().equals(""))
         throw new UniformConfigValidationException("La valeur d'activation du pas est vide");
      }
      catch (NullPointerException ex)
      {
          throw new UniformConfigValidationException("Mauvaise configuration du fichier uniform-config.xml\nou uniform-config-rules.xml\n" + ex.toString()) ;
      }
  }

  /**
   * print runs only when validate passes; otherwise only the validation error's stack trace is
   * printed.
   */
  public static void main(String[] args)
  {
      try
      {
         UniformConfig.validate();
         UniformConfig.print();
      }
      catch (UniformConfigValidationException ex)
      {
        ex.printStackTrace();
      }
  }

}
