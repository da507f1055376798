/*
 * Web-service contract for managing CDM data: storing, reading and deleting program documents,
 * indexing, cleaning and preparing the database, setting constants and org units, and storing
 * value lists. Every method may throw a checked Exception.
 */
package fr.evviria.uniform.provider.ws;

import fr.raldevik.ws.fun.aled.client.DetailLov;

import java.util.Vector;

public interface IWsCdmProvider {
    public void storeCDM (String login, String password, String nomFichier, String origine, String doc) throws Exception;
    public void deleteCDM (String login, String password, String nomFichier, String origine) throws Exception;
    
    /**
     * The implementation passes these to the connection in the order oid, lang, useOid.
     */
    public String readCDM (String login, String password, String oid, String useOid, String lang) throws Exception;

    public void indexDB (String login, String password) throws Exception;
    public void cleanDB (String login, String password) throws Exception;

    public void setConstants (String login, String password, String doc) throws Exception;
    public void setOrgUnit (String login, String password, String doc) throws Exception;

    public void deleteCodAnu (String login, String password, String codAnu) throws Exception;
    
    public Vector getCodAnusAsVector (String login, String password) throws Exception;
    public Vector getOidsProgramsAsVector (String login, String password, String typeTrouveProgram) throws Exception;
    
    public void prepareDB (String login, String password) throws Exception;
    
    /**
     * Either builds the value list from its parts or takes an already written XML document.
     */
    public void storeLOV (String  code, String lang, String lib, DetailLov[] details) throws Exception;
    public void storeLOV (String  doc) throws Exception;
}
