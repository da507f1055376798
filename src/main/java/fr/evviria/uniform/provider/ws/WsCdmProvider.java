/*
 * Carries out each IWsCdmProvider operation by opening a new CDMConnection, with the caller's
 * login and password where given, and delegating to it. Where an operation takes an XML string,
 * the string is first parsed into a DOM Document through DocumentFactory. The value-list methods
 * open the connection without credentials. prepareDB calls a static method and opens no connection
 * at all.
 */
package fr.evviria.uniform.provider.ws;

import fr.raldevik.ws.fun.aled.client.DetailLov;
import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.element.CDMConstants;
import fr.evviria.uniform.provider.connection.CDMConnection;
import fr.evviria.uniform.utils.DocumentFactory;

import java.io.StringReader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Service provider sur la base de données.
 */
public class WsCdmProvider implements IWsCdmProvider {

    public WsCdmProvider() {
    }

    /**
     * Parsing happens before storing, so malformed XML throws before anything reaches the
     * connection. The connection is closed only if storePrograms returns normally.
     */
    public void storeCDM(String login, String password, String nomFichier, String origine, String doc) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        StringReader reader = new StringReader(doc);

        Document content = DocumentFactory.parse(new InputSource(reader));
        reader.close();
        cdmCon.storePrograms(content, nomFichier);
        cdmCon.close();
    }

    /**
     * The cducm argument fills the interface's nomFichier parameter and identifies the program to
     * delete together with its origine.
     */
    public void deleteCDM(String login, String password, String cducm, String origine) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        cdmCon.deleteProgram(cducm, origine);
        cdmCon.close();
    }
    
    /**
     * The argument order changes here: the connection takes oid, lang, useOid. The stored document
     * is returned as a string through getString.
     */
    public String readCDM(String login, String password, String oid, String useOid, String lang) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        return cdmCon.readCdmDocument(oid, lang, useOid).getString();
    }

    /**
     * The connection opened here is not closed in this method. The same holds for cleanDB,
     * setConstants, setOrgUnit, deleteCodAnu and both getter methods.
     */
    public void indexDB(String login, String password) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        cdmCon.indexDataBase();
    }

    public void cleanDB(String login, String password) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        cdmCon.cleanDataBase();
    }

    public void setConstants(String login, String password, String doc) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        StringReader reader = new StringReader(doc);
        Document content = DocumentFactory.parse(new InputSource(reader));
        reader.close();
        // The parsed document is wrapped as a CDMConstants object under the oid taken from
        // UniformConfig, then stored.
        CDMConstants referentiel = new CDMConstants(UniformConfig.getConstantsOid(), content);
        cdmCon.store(referentiel);
    }

    public void setOrgUnit(String login, String password, String doc) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        StringReader reader = new StringReader(doc);
        Document content = DocumentFactory.parse(new InputSource(reader));
        reader.close();
        cdmCon.storeOrgUnitFromDocument(content);
    }

    public void deleteCodAnu(String login, String password, String codAnu) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        cdmCon.removeCodAnu(codAnu);
    }
    
    /**
     * The connection receives a fixed false flag.
     */
    public Vector getCodAnusAsVector (String login, String password) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        return cdmCon.getCodAnusAsVector (false);
    }
    
    public Vector getOidsProgramsAsVector (String login, String password, String typeTrouveProgram) throws Exception {
        CDMConnection cdmCon = new CDMConnection(login, password);
        return cdmCon.getOidsProgramsAsVector(typeTrouveProgram, false);
    }
    
    /**
     * Static call made with the credentials only.
     */
    public void prepareDB (String login, String password) throws Exception {
        CDMConnection.prepareDB(login, password);
    }
    
    /**
     * A null code, language or label is rejected with an Exception before any document is built.
     * details must not be null, while an empty array gives a lov with no data children.
     */
    public void storeLOV(String codLov, String lang, String libLov, DetailLov[] details) throws Exception {
        if (codLov == null) throw new Exception ("le code de la LOV ne peut \ufffdtre null");
        if (lang == null) throw new Exception ("la langue de la LOV ne peut \ufffdtre null");
        if (libLov == null) throw new Exception ("le lib\ufffdlie de la LOV ne peut \ufffdtre null");
        // Built tree: lovs root holding one lov element with code, label and language attributes,
        // and under it one data element per detail.
        Document doc = DocumentFactory.newDocument();
        Element lovs = doc.createElement (Uniform.LOVS_SOF_ELEMENT);
        Element lov = doc.createElement (Uniform.LOV_SOF_ELEMENT);
        lov.setAttribute (Uniform.CODE_LOV_ATTR, codLov);
        lov.setAttribute (Uniform.LIB_LOV_ATTR, libLov);
        lov.setAttribute (Uniform.LOV_SOF_LANG, lang);
        
        // Each detail becomes a data element whose attribute holds the detail code and whose value
        // child holds the detail label as text.
        for (int i=0 ; i<details.length; i++) {
            Element data = doc.createElement(Uniform.LOV_SOF_DATA);
            data.setAttribute (Uniform.CODE_LOV_ATTR, details[i].getCodDetLov());
            Element value = doc.createElement(Uniform.LOV_SOF_VALUE);
            value.appendChild (doc.createTextNode (details[i].getLibDetLov()));
            data.appendChild (value);
            lov.appendChild (data);
        }
        lovs.appendChild (lov);
        doc.appendChild (lovs);
        // This connection is opened without credentials.
        CDMConnection cdmCon = new CDMConnection();
        cdmCon.storeLOV (doc);
    }
    
    /**
     * Takes the same value-list document as a string, parses it, and stores it through the same
     * connection call as the other overload.
     */
    public void storeLOV(String doc) throws Exception {
        CDMConnection cdmCon = new CDMConnection();
        StringReader reader = new StringReader(doc);
        Document content = DocumentFactory.parse(new InputSource(reader));
        reader.close();
        cdmCon.storeLOV (content);
    }

    
    
}
