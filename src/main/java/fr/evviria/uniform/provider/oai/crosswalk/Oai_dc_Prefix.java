package fr.evviria.uniform.provider.oai.crosswalk;

import ORG.oclc.oai.server.crosswalk.Crosswalk;
import ORG.oclc.oai.server.verb.CannotDisseminateFormatException;

import java.util.Properties;

/**
 * Projection d'un document en format oai_dc.
 */

public class Oai_dc_Prefix
    extends Crosswalk {
    
    private static final String elementName = "oai_dc:dc";
    private static final String elementStart = "<" + elementName;
    /**
     * The closing tag, so the opening tag itself is never taken for the end.
     */
    private static final String elementEnd = "</" + elementName + ">";


    /**
     * Le constructeur recoit un paramètre
     * Le xml schema du format oai doit aparaitre comme dans cet
     * example: $xsiSchema :
     * http://www.openarchives.org/OAI/2.0/oai_dc/
     *  http://www.openarchives.org/OAI/2.0/oai_dc.xsd
     */
    public Oai_dc_Prefix(Properties properties) 
    {
        super ("http://www.openarchives.org/OAI/2.0/oai_dc/ " +
        "http://www.openarchives.org/OAI/2.0/oai_dc.xsd");
    }  
    
    /**
     * A record that starts with the tag is accepted.
     */
    public boolean isAvailableFor (Object object) {
        if (((String)object).indexOf (elementStart) >= 0)
            return true;
        return false;
    }
    
    
    public String createMetadata (Object object) 
    throws CannotDisseminateFormatException{
        String nativeData = (String) object;
        //recupere element start 
        int elStart = nativeData.indexOf (elementStart);

        //recupere element end 
        int elEnd = nativeData.indexOf (elementEnd);
        
        // Only the start is checked; a missing end gives elEnd -1, so substring ends at index 8
        // and fails if elStart is greater than 8.
        if (elStart == -1) {
            throw new CannotDisseminateFormatException (getSchemaLocation());
        }
        return nativeData.substring (elStart, elEnd + elementEnd.length());
    }

}
