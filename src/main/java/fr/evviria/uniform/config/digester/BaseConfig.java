/*
 * Holds the settings of one base: its name, path, import path, login and password, plus a nested
 * InitBaseConfig. Values arrive through setters. Name, import path, login and password are trimmed
 * on the way in, so those setters throw NullPointerException on null, while path is kept exactly
 * as given.
 */
package fr.evviria.uniform.config.digester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseConfig {

    private static final Log log = LogFactory.getLog(BaseConfig.class);

    private String  path;
    private String  name;
    private String importPath;
    private String login;
    private String pass;
    /**
     * Shared reference to the nested init settings: getInitBaseConfig returns this same object, so
     * changes made through it show here. It stays null until set.
     */
    private InitBaseConfig initBaseConfig;

    public void setName(final String name) {
        this.name = name.trim();
    }
    public String getName() {
        return name;
    }

    public void setPath(final String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }

    public void setInitBaseConfig( final InitBaseConfig initBaseConfig) {
         this.initBaseConfig = initBaseConfig;
    }

    public InitBaseConfig getInitBaseConfig() {
        return initBaseConfig;
    }

    public void setImportPath(final String importPath) {
        this.importPath = importPath.trim();
    }
    public String getImportPath() {
        return importPath;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login.trim();
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass.trim();
    }
}
