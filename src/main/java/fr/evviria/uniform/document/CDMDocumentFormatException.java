package fr.evviria.uniform.document;

/**
 * Le document CDM n'est pas du XML bien formé ou n'est pas conforme.
 */
public class CDMDocumentFormatException extends CDMDocumentException {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclass of CDMDocumentException, so callers that catch that type also get this format
	 * error.
	 */
	public CDMDocumentFormatException(String message) {
		super(message);
	}
}
