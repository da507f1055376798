package fr.evviria.uniform.document.element;

import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.utils.DocumentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Cette classe représente l'entité organisatoire de l'établissement.
 */
public class CDMOrgUnit extends CDMDocumentElement {

	/**
	 * Instancie un objet CDMOrgUnit à partir d'un Document représentant
	 * l'ensemble des informations liées à l'entité organisatoire de l'UA.
	 * 
	 * @param oid l'identifiant de l'entité organisatoire.
	 * @param content le Document représentant les différents champs et
	 *            départements de l'UA.
	 * @throws CDMDocumentException si l'identifiant ou le Document est null.
	 * @see CDMDocumentException
	 */
	public CDMOrgUnit(String oid, Document content)
			throws CDMDocumentException {
		// Both checks run before any field is set, so a rejected call leaves no partly built
		// element.
		if (oid == null)
			throw new CDMDocumentException(
					"le id du Document CDMOrgUnit ne peut \ufffdtre null");
		if (content == null)
			throw new CDMDocumentException(
					"le Document CDMOrgUnit ne peut \ufffdtre null");

		this.oid = oid;
		// Works on a new document built from content, so the element does not depend on the
		// caller's DOM.
		document = DocumentFactory.newDocument(content);
		type = Uniform.ORGUNIT;
		// No XSL step: the root of the content is used as the CDM fragment as it stands.
		cdmElement = document.getDocumentElement();

	}

	/**
	 * Retourne un <code>Node</code> contenant l'ensemble des informations
	 * caractérisant cet élèment sous la forme d'un Node. Plus précisement,il
	 * s'agit ici d'un Document respectant un schéma CDM.
	 * 
	 * @return Node contenant l'élèment entité organisatoire de l'UA.
	 */
	@Override
	public Node getCdmElement() throws CDMDocumentException {

		return cdmElement;

	}

}
