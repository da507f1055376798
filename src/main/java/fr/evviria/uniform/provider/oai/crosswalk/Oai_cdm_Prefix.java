package fr.evviria.uniform.provider.oai.crosswalk;

import ORG.oclc.oai.server.crosswalk.Crosswalk;
import ORG.oclc.oai.server.verb.CannotDisseminateFormatException;

import java.util.Properties;

/**
 * Les formations sont ecrit en xml schema oai_cdm.
 */

public class Oai_cdm_Prefix
    extends Crosswalk {
    
    private static final String elementName = "oai_cdm:cdm";
    private static final String elementStart = "<" + elementName;
    /**
     * The closing tag, so an opening tag written with no attributes is not taken for the end.
     */
    private static final String elementEnd = "</" + elementName + ">";

    /**
     * Le constructeur recoit un paramètre
     * Le xml schema du format oai_cdm est transmis au Crosswalk sous la forme
     * "namespace schemaLocation".
     */
    public Oai_cdm_Prefix(Properties properties) 
    {
        // The argument is the namespace and the schema location separated by one space; the base
        // class reads it in that form.
        super("http://www.univ-virtuelle.fr/XMLSchema/OAI/oai_cdm/2006/ http://formations.example/cdm/schemas/OAI/oai_cdm-v1.0.xsd");
    }   
    
    public boolean isAvailableFor(Object metadata)
    {
        // A record that begins with the oai_cdm:cdm tag is available too.
        if (((String) metadata).indexOf (elementStart) >= 0) {
            return true;
        }
        return false;
    }


    /**
     * Pour un object donné, construit un xml en format oai_cdm.
     */
    public String createMetadata(Object object)
        throws CannotDisseminateFormatException
    {
        String nativeData = (String) object;
        
        //recupere element start
        int elStart = nativeData.indexOf(elementStart);
        
        //recupere element end
        int elEnd = nativeData.indexOf(elementEnd);
        
        // Only the start is checked; if the end is missing, elEnd is -1 and substring gets an end
        // index of 10, which throws an index exception unless elStart is 10 or less.
        if (elStart == -1) {
            throw new CannotDisseminateFormatException(getSchemaLocation());
        }
        // The result runs from the opening tag through the first closing tag, both included.
        return nativeData.substring(elStart, elEnd + elementEnd.length());
    }
}
