package fr.evviria.uniform.document;

/**
 * Le document (ou l'enregistrement OAI) demandé n'existe pas dans la base.
 */
public class CDMDocumentNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Extends Exception directly. CdmOAICatalog turns it into an OAI idDoesNotExist error.
	 */
	public CDMDocumentNotFoundException(String message) {
		super(message);
	}
}
