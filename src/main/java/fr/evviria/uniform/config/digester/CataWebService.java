/*
 * Holds web service session settings as strings and converts the session timeout from minutes to
 * milliseconds when it is set.
 */
package fr.evviria.uniform.config.digester;

public class CataWebService {
    private String maxSessions;
    private String millisOutSession;

    public String getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(String maxSessions) {
        this.maxSessions = maxSessions;
    }


    public String getMillisOutSession() {
        return millisOutSession;
    }

    // the configured value is in minutes; it is stored in milliseconds
    public void setMillisOutSession(String millisOutSession) {
        // Example: "30" becomes "1800000". Non-numeric or space-padded input throws
        // NumberFormatException from Long.parseLong.
        this.millisOutSession = String.valueOf( (Long.parseLong(millisOutSession) * 60 * 1000));
    }

}
