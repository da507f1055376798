/*
 * Holds one XSL value, stored exactly as set. XslConfig collects these in its filter list through
 * addFilter.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Filter {

    private static final Log log = LogFactory.getLog(Filter.class);

    private String xsl;


    public void setXsl(String xsl) {
        this.xsl = xsl;
    }

    public String getXsl() {
        return xsl;
    }

}
