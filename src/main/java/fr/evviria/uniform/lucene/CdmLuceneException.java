package fr.evviria.uniform.lucene;

/**
 * Erreur de construction ou d'exécution d'une requête Lucene.
 */
public class CdmLuceneException extends Exception {
	private static final long serialVersionUID = 1L;

	public CdmLuceneException(String message) {
		super(message);
	}

	/**
	 * Chains the cause, so the message becomes the cause's toString.
	 */
	public CdmLuceneException(Exception cause) {
		super(cause);
	}
}
