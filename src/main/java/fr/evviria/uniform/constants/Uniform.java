/*
 * Gathers the string constants used across the application: directory names, config file paths,
 * parameter names, element and attribute names, and short property values. These are compile-time
 * constant strings, so classes using them copy each value in at compile time and must be
 * recompiled if one changes.
 */
package fr.evviria.uniform.constants;

public class Uniform  extends Cdm {

    public static final String DOCUMENTS_DIR = "/documents";
    public static final String ORGUNIT_DIR = "/orgUnit";
    public static final String CONSTANTS_DIR = "/constantes";
    public static final String INDEX_DIR = "/index";
    public static final String OAI_DIR = "/oai";
    public static final String PDF_DIR = "/pdf";
    public static final String COURSES = "/courses";
    public static final String PARCOURS = "/parcours";
    public static final String PROPERTIES_DIR = "/properties";
    public static final String XSL_DIR = "/xsl";
    /**
     * Built from PROPERTIES_DIR, this gives "/properties/uniform-config-rules.xml". The next
     * constant likewise gives "/properties/uniform-config.xml".
     */
    public static final String UNIFORM_CONFIG_RULES_FILE_PATH =  PROPERTIES_DIR + "/uniform-config-rules.xml";
    public static final String UNIFORM_CONFIG_FILE_PATH =  PROPERTIES_DIR + "/uniform-config.xml";

    /**
     * BASE_ACTION_URL and WS below both hold "ws" but are separate constants.
     */
    public static final String BASE_ACTION_URL = "ws";
    public static final String BASE_MEDIA_URL = "media/";

    //Param
    public static final String OAI_PROGRAM_TYPE  = "-P";
    public static final String OAI_CONSTANTS_TYPE  = "-C";
    public static final String OAI_ORGUNIT_TYPE = "-O";
    /**
     * The PARAM_ constants hold parameter names as plain strings whose values do not always match
     * the constant name. For example, PARAM_CDM2OAI_DATESTAMP is "dateCreation", not "datestamp".
     */
    public static final String PARAM_CDM2OAI_OID  = "oid";
    public static final String PARAM_CDM2OAI_TYPE = "type";
    public static final String PARAM_CDM2OAI_DATESTAMP = "dateCreation";
    public static final String PARAM_CDM2OAI_CODANU = "codAnu";



    public static final String PARAM_EXTRACT_PROGRAM_IDENT = "ID";
    public static final String PARAM_EXTRACT_PROGRAM_CMD = "cmd";
    public static final String REFERENTIEL = "referentiel";
    public static final String APP_CONTEXT = "appContext";
    public static final String LANG = "lang";
    public static final String META_DATA_LOCATION = "metaDataLocation";

    //Lovs-sof;
    public static final String LOVS_SOF_ELEMENT = "lovs-sof";
    public static final String CODE_LOV_ATTR = "code";
    public static final String LIB_LOV_ATTR = "lib";

    public static final String LOV_SOF_ELEMENT = "lov-sof";
    public static final String LOV_SOF_DATA = "data";
    public static final String LOV_SOF_VALUE = "value";
    /**
     * LANG above and LOV_SOF_LANG share the value "lang" though they are separate constants.
     */
    public static final String LOV_SOF_LANG = "lang";

    //Properties
    public static final String SITE_URL = "url";


    /**
     * Property Value
     */
    public static final String BATCH = "batch";
    public static final String WS = "ws";
    /**
     * XslConfig returns YES for an unset mention and NO for an unset parcours or elp.
     */
    public static final String YES = "y";
    public static final String NO = "n";
    public static final String PDF = "pdf";
    public static final String OAI = "oai";
    public static final String IMPORT = "import";


}
