package fr.evviria.uniform.document;

/**
 * L'identifiant du dossier (XPath identFolder) est absent ou vide.
 */
public class CDMDocumentIdentifierNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Extends Exception directly, so catching CDMDocumentException does not catch this one.
	 */
	public CDMDocumentIdentifierNotFoundException(String message) {
		super(message);
	}
}
