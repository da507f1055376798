package fr.evviria.uniform.document.element;

import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocumentException;
import fr.evviria.uniform.utils.DocumentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Cette classe représente l'implementation des constantes de l'UA. Elles sont
 * considérées comme des constantes d'établissement.
 */
public class CDMConstants extends CDMDocumentElement {

	/**
	 * Instancie un objet CDMConstants à partir d'un Document représentant
	 * l'ensemble des informations liées aux Constants de l'UA.
	 * 
	 * @param oid l'identifiant des constantes de l'établissement.
	 * @param content le Document représentant les constantes de l'UA.
	 * @throws CDMDocumentException si l'identifiant ou le Document est null.
	 * @see CDMDocumentException
	 */
	public CDMConstants(String oid, Document content)
			throws CDMDocumentException {
		// Both checks run before any field is set, so a rejected call leaves no partly built
		// element.
		if (oid == null)
			throw new CDMDocumentException(
					"le id du Document CDMConstants ne peut \ufffdtre null");
		if (content == null)
			throw new CDMDocumentException(
					"le Document CDMConstants ne peut \ufffdtre null");

		
		this.oid = oid;
		// Works on a new document built from content rather than on content itself, so later
		// changes to the caller's document do not reach cdmElement.
		document = DocumentFactory.newDocument(content);
		type = Uniform.CONSTANTS;
		// Unlike CDMProgram, no XSL step is applied: the root element of the content is the CDM
		// fragment.
		cdmElement = document.getDocumentElement();

	}

	/**
	 * Retourne un <code>Node</code> contenant l'ensemble des informations
	 * caractérisant cet élèment sous la forme d'un Node. Plus précisement,il
	 * s'agit ici d'un Document respectant un schéma CDM.
	 * 
	 * @return Node contenant l'élèment des constantes de l'UA.
	 */
	@Override
	public Node getCdmElement() throws CDMDocumentException {

		return cdmElement;
	}

}
