/*
 * Holds the names of the XSL stylesheets used in each processing step, plus three y/n switches and
 * an ordered list of Filter entries. Stylesheet setters store their argument untouched, without
 * trimming. The switch getters fall back to Uniform.YES or Uniform.NO when nothing was set.
 * Filters accumulate through addFilter into a list created with each instance.
 */
package fr.evviria.uniform.config.digester;

import fr.evviria.uniform.constants.Uniform;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XslConfig {

    private static final Log log = LogFactory.getLog(XslConfig.class);

    private String sof2Cdm;
    private String sof2Orgunit;
    private String dom2Pdf;
    private String extractProgram;
    private String cdm2oai;
    private String slightCdm;
    private String filterProgram;
    private String mention;
    private String parcours;
    private String elp;
    private String constants2listSets;
    private String cdmDocument;
    private String metaDataLocation;
    private String lovSofUpdate;
    /**
     * Entries appear in the order addFilter was called, and duplicates are kept.
     */
    private List<Filter> filters;


    {
        // The instance initializer runs before the constructor body, so the list exists even for
        // an instance built by the empty constructor, and addFilter never sees null.
        filters = new ArrayList<Filter>();
    }

    public XslConfig() {
    }

    /**
     * Stored as given, so a value such as " y" with spaces is not equal to Uniform.YES.
     */
    public void setMention(final String mention) {
        this.mention =  mention;
    }

    public void setParcours(final String parcours) {
        this.parcours  = parcours;
    }

    public void setElp(final String elp) {
        this.elp  = elp;
    }

    /**
     * With nothing configured, mention defaults to "y", while parcours and elp below default to
     * "n".
     */
    public String getMention() {
        // Only null triggers the default. Any value that was set, including one other than y or n,
        // is returned unchanged.
        return mention != null ? mention : Uniform.YES;
    }

    public String getParcours() {
        return parcours != null ? parcours : Uniform.NO;
    }

    public String getElp() {
        return elp != null ? elp : Uniform.NO;
    }

    public void setExtractProgram(String extractProgram) {
        this.extractProgram = extractProgram;
    }

    public String getExtractProgram() {
        return extractProgram;
    }

    public void setSof2Orgunit(String sof2Orgunit) {
        this.sof2Orgunit = sof2Orgunit;
    }

    public String getSof2Orgunit() {
        return sof2Orgunit;
    }

    public void setDom2Pdf(String dom2Pdf) {
        this.dom2Pdf = dom2Pdf;
    }

    public String getDom2Pdf() {
        return dom2Pdf;
    }

    public String getCdm2oai() {
        return cdm2oai;
    }

    public void setCdm2oai(String cdm2oai) {
        this.cdm2oai = cdm2oai;
    }

    public String getSlightCdm() {
        return slightCdm;
    }

    public void setSlightCdm(String slightCdm) {
        this.slightCdm = slightCdm;
    }

    public String getConstants2listSets() {
        return constants2listSets;
    }

    public void setConstants2listSets(String constants2listSets) {
        this.constants2listSets = constants2listSets;
    }

    public String getCdmDocument() {
        return cdmDocument;
    }

    public void setCdmDocument(String cdmDocument) {
        this.cdmDocument = cdmDocument;
    }

    public String getMetaDataLocation() {
        return metaDataLocation;
    }

    public void setMetaDataLocation(String metaDataLocation) {
        this.metaDataLocation = metaDataLocation;
    }

    public String getLovSofUpdate() {
        return lovSofUpdate;
    }

    public void setLovSofUpdate(String lovSofUpdate) {
        this.lovSofUpdate = lovSofUpdate;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    /**
     * Returns the live list rather than a copy, so a caller adding or removing entries changes
     * this configuration.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    public String getFilterProgram() {
        return filterProgram;
    }

    public void setFilterProgram(String filterProgram) {
        this.filterProgram = filterProgram;
    }
}
