/*
 * Holds display settings as strings: pas, lang, afficheMode, pasActivated, defaultXsl and profil.
 * Only lang, defaultXsl and profil are trimmed when set. The other three are stored exactly as
 * given, and nothing is parsed or checked.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewConfig {

    private static final Log log = LogFactory.getLog(ViewConfig.class);

    private String pas;
    private String lang;
    private String afficheMode;
    /**
     * Kept as a string rather than a boolean, so comparing it against a flag value is left to
     * whoever reads it.
     */
    private String pasActivated;
    private String defaultXsl;
    private String profil;

    public void setPas(String pas) {
        this.pas = pas;
    }

    public String getPas() {
        return pas;
    }

    public void setLang(String lang) {
        // Because of trim(), this setter throws NullPointerException on null, unlike setPas.
        this.lang = lang.trim();
    }

    public String getLang() {
        return lang;
    }

    public void setAfficheMode(String afficheMode) {
        this.afficheMode = afficheMode;
    }

    public String getAfficheMode() {
        return afficheMode;
    }

    public String getPasActivated() {
        return pasActivated;
    }

    public void setPasActivated(String pasActivated) {
        this.pasActivated = pasActivated;
    }

    public String getDefaultXsl() {
        return defaultXsl;
    }

    public void setDefaultXsl(String defaultXsl) {
        this.defaultXsl = defaultXsl.trim();
    }

    public void setProfil(String profil) {
        this.profil = profil.trim();
    }

    public String getProfil() {
        return profil;
    }

}
