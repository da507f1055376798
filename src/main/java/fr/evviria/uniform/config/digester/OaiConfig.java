/*
 * Holds the namespace and schema location strings for OAI output, trimmed on the way in. Both
 * start as null, and passing null to either setter throws NullPointerException.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OaiConfig {

    private static final Log log = LogFactory.getLog(OaiConfig.class);

    private String nameSpace;
    private String schemaLocation;

    public void setNameSpace(final String nameSpace) {
        this.nameSpace = nameSpace.trim();
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setSchemaLocation(final String schemaLocation) {
        this.schemaLocation = schemaLocation.trim();
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }
}
