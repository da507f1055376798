package fr.evviria.uniform.document;

/**
 * Document CDM incohérent : argument null, transformation ou conversion impossible.
 */
public class CDMDocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Base of CDMDocumentFormatException. Carries only a message and no chained cause.
	 */
	public CDMDocumentException(String message) {
		super(message);
	}
}
