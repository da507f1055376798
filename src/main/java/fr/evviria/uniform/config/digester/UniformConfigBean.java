/*
 * Root of the configuration tree: it holds one each of the site, OAI, base, XSL, query, view and
 * web service settings objects. Setters store the references given and getters return them
 * unchanged, so every caller shares, and can change, the same objects.
 */
package fr.evviria.uniform.config.digester;

public class UniformConfigBean {

    /**
     * Every field stays null until its setter runs, since the getters neither create nor default
     * anything. A caller reading a part that was never set gets null.
     */
    private SiteConfig site;
    private OaiConfig oai ;
    private BaseConfig base;
    private XslConfig xsl;
    private QueryConfig query;
    private ViewConfig view;
    private CataWebService cataWebService;

    public void setSiteConfig(final SiteConfig site) {
        this.site = site;
    }

    public void setOaiConfig(final OaiConfig oai) {
        this.oai = oai;
    }

    public void setBaseConfig(final BaseConfig base) {
        this.base = base;
    }

 
    public void setXslConfig(final XslConfig xsl) {

        this.xsl = xsl;
    }

    public void setQueryConfig(final QueryConfig query) {
        this.query = query;
    }

    
    public void setViewConfig(final ViewConfig view) {
        this.view = view;
    }

    public SiteConfig getSiteConfig() {
        return site;
    }

    public OaiConfig getOaiConfig() {
        return oai;
    }

    public BaseConfig getBaseConfig() {
        return base;
    }


    public XslConfig getXslConfig() {
        return xsl;
    }

    public QueryConfig getQueryConfig() {
        return query;
    }

     public ViewConfig getViewConfig() {
        return view;
    }

    public CataWebService getCataWebService() {
        return cataWebService;
    }

    public void setCataWebService(CataWebService cataWebService) {
        this.cataWebService = cataWebService;
    }
}
