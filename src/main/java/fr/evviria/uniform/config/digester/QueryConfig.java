/*
 * Holds query settings as raw strings: a file name, a search year and a cache size. Only the year
 * is trimmed when set.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryConfig {

    private static final Log log = LogFactory.getLog(QueryConfig.class);

    private String fileName;
    private String yearSearch;
    /**
     * Kept as text with no trimming or parsing, so any conversion to a number, and any error from
     * it, falls to the code that reads it.
     */
    private String cacheSize;

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setYearSearch(final String yearSearch) {
        this.yearSearch = yearSearch.trim();
    }

    public String getYearSearch() {
        return yearSearch;
    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }
   
    
}
