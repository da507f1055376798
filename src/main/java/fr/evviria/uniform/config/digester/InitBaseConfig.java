/*
 * Holds the initialisation settings nested in a BaseConfig: a path, an org unit name, a constants
 * name and an rne value. Every setter except setPath trims its argument, so each of those throws
 * NullPointerException when given null. setPath stores its string untouched.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitBaseConfig {

    private static final Log log = LogFactory.getLog(InitBaseConfig.class);

    private String path;
    private String orgUnitName;
    private String constantesName;
    private String rne;

    public void setPath(final String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setOrgUnitName(final String orgUnitName) {
        this.orgUnitName = orgUnitName.trim();
    }

    public String getOrgUnitName() {
        return orgUnitName;
    }

    public void setConstantesName(final String constantesName) {
        this.constantesName = constantesName.trim();
    }

    public String getConstantesName() {
        return constantesName;
    }

    public void setRne(final String rne) {
        this.rne = rne.trim();
    }

    public String getRne() {
        return rne;
    }

}
