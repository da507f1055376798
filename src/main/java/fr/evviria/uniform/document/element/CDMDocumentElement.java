package fr.evviria.uniform.document.element;

import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.utils.XslTransformer;

import java.io.StringWriter;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Élément de la base CDM (program, constants, orgUnit) : son identifiant, son
 * type, son Document complet et le fragment CDM qui en est tiré.
 */
public abstract class CDMDocumentElement {

	protected String oid;

	protected Document document;

	protected String type;

	protected Node cdmElement;

	public String getOid() {
		return oid;
	}

	public Document getDocument() {
		return document;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return le Document sous forme de texte XML.
	 * @throws CDMDocumentException si la sérialisation échoue.
	 */
	public String getString() throws CDMDocumentException {
		StringWriter writer = new StringWriter();
		try {
			// Serialises the whole Document, not the cdmElement fragment.
			XslTransformer.getTransformer().transform(new DOMSource(document),
					new StreamResult(writer));
		} catch (Exception e) {
			// type and oid identify the failing element. Only the cause's message is kept, not its
			// stack trace.
			throw new CDMDocumentException("Le document " + type + " dont id="
					+ oid + " ne peut être converti en texte\n" + e.getMessage());
		}
		return writer.toString();
	}

	/**
	 * @return le fragment CDM de cet élément.
	 */
	public abstract Node getCdmElement() throws CDMDocumentException;
}
