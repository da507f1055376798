/*
 * Copies a CDM record out of a native XML string and rewraps it under a freshly written cdm:CDM
 * opening tag carrying the configured namespace and schema location. The constructor hands the
 * "namespace schemaLocation" pair to the Crosswalk base class. isAvailableFor decides whether a
 * record can be served in this format, and createMetadata builds the output.
 */
package fr.evviria.uniform.provider.oai.crosswalk;

import ORG.oclc.oai.server.crosswalk.Crosswalk;
import ORG.oclc.oai.server.verb.CannotDisseminateFormatException;

import fr.evviria.uniform.config.UniformConfig;

import java.util.Properties;

/**
 * Cette classe permet de projeter un doc cdm en format cdm
 */
public class Cdm_Prefix extends Crosswalk {
    
    private static final String prefix = "cdm";
    private static final String elementName = prefix + ":CDM";
    private static final String elementStart = "<" + elementName;
    private static final String elementEnd = "</" + elementName + ">";
    /**
     * Namespace and schema location are read from UniformConfig once, when the class loads, and
     * shared by every instance.
     */
    private static final String namespace = UniformConfig.getNameSpace();
    private static final String schemaLocation = UniformConfig.getSchemaLocation();
    /**
     * Space-separated "namespace schemaLocation" pair, used both as the Crosswalk schema and as
     * the xsi:schemaLocation value in the output.
     */
    private static final String xsiSchema = namespace + " " + schemaLocation;

    public Cdm_Prefix(Properties properties) 
        
    {
        super(xsiSchema);
    }   


    /**
     * A record that begins exactly with the cdm:CDM tag is available too.
     */
    public boolean isAvailableFor(Object metadata)
    {
        // The start tag may appear anywhere in the string, not only at its beginning.
        if (((String) metadata).indexOf (elementStart) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Retourne le document cdm
     */
    public String createMetadata(Object nativeItem)
        throws CannotDisseminateFormatException
    {
        String nativeData = (String) nativeItem;
        int elStart = nativeData.indexOf(elementStart);
        // premier element enfant apres la balise d'ouverture
        int recordStart = nativeData.indexOf("<", elStart + 1);
        int recordEnd = nativeData.indexOf(elementEnd);
        // A record with no child tag after the opening tag, or with no closing tag, cannot be
        // served.
        if (recordStart == -1 || recordEnd == -1) {
            throw new CannotDisseminateFormatException(getSchemaLocation());
        }
        // For "<cdm:CDM a=\"x\"><program/></cdm:CDM>", item is "<program/></cdm:CDM>". The
        // original opening tag and its attributes are dropped and replaced by the rebuilt one.
        String item = nativeData.substring(recordStart, recordEnd + elementEnd.length());
        return("<" + elementName + " xmlns:cdm=\"" + 
            namespace + "\" " +
            "xsi:schemaLocation=\"" + xsiSchema +"\">" +
            item);
    }
}
