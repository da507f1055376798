package fr.evviria.uniform.document;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.element.CDMDocumentElement;
import fr.evviria.uniform.utils.DocumentFactory;
import fr.evviria.uniform.utils.XslTransformer;

import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Représentation des documents CDM.
 */
public class CDMDocument {

    /**
     * Target of the XSL output: it always holds the CDM skeleton that fragments and metadata are
     * added to.
     */
    private Document document;

    /**
     * Document element of the transformed skeleton. Fragments from addCdmElement are appended
     * under it.
     */
    private Element root;

    /**
     * Constructor.
     * <p/>
     * Initialise le document avec la xsl et les paramètres correspondants.
     */
    public CDMDocument() {
        // The transform writes into this instance through the DOMResult, so document and
        // result.getNode() are the same object.
        document = DocumentFactory.newDocument();
        URL url = getClass().getResource(UniformConfig.getCdmDocXslPath());
        // The source is an empty document, so the stylesheet builds the skeleton from its
        // parameters alone.
        DOMSource xmlSource = new DOMSource(DocumentFactory.newDocument());
        DOMResult result = new DOMResult(document);

        try {
            Transformer transformer = XslTransformer.getTransformer(url
                    .toString());

            // Parameters must be set before transform() runs, or the stylesheet falls back to its
            // own defaults.
            transformer.setParameter(Uniform.LANG, UniformConfig.getDefaultLang());
            transformer.setParameter(Uniform.META_DATA_LOCATION, UniformConfig
                    .getMetaDataLocationXPath());
            transformer.transform(xmlSource, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        // If the transform failed above, this reads whatever the result node holds, which may be
        // an empty document.
        root = ((Document) result.getNode()).getDocumentElement();
    }

    /**
     * Ajoute un fragement de Document CDM au document courant.
     *
     * @param cdmElement est le fragement de document à ajouter.
     */
    public void addCdmElement(CDMDocumentElement cdmElement) {

        try {
            // Only the children of the fragment's element are copied, not the element itself, so
            // its wrapper tag never reaches the output.
            NodeList subNodes = cdmElement.getCdmElement().getChildNodes();

            // getLength() is read again on each pass. The list is not changed, because importNode
            // copies nodes and does not move them.
            for (int i = 0; i < subNodes.getLength(); i++)
                root.appendChild(document.importNode(subNodes.item(i), true));
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (CDMDocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return le document CDM résultant de la concaténation des fragments de
     *         documents par appel de la méthode <code>addCdmElement</code>.
     * @see #addCdmElement(CDMDocumentElement)
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Ajoute les méta-données à la liste de méta-données de ce document.
     *
     * @param metaData Document représentant les méta données à ajouter à la
     *                 liste existante.
     */
    public void addMetaData(Document metaData) {
        if (metaData == null)
            return;
        try {
            // The node selected by the metadata XPath must exist in the skeleton; the whole
            // metadata root is copied in as its child.
            XPathAPI.selectSingleNode(document, UniformConfig
                    .getMetaDataLocationXPath()).appendChild(
                    document.importNode(metaData.getDocumentElement(), true));
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
}
