/*
 * Holds the site URL and trims surrounding whitespace when it is set. A null URL makes the setter
 * throw NullPointerException.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteConfig {

    private static final Log log = LogFactory.getLog(SiteConfig.class);
    private String url;

    public void setUrl(String url){
        this.url = url.trim();
    }
    public String getUrl() {
        return url;
    }
}
