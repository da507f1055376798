package fr.evviria.uniform.lucene;

/**
 * Moteur de recherche non initialisé ou mal configuré.
 */
public class SearchEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no chained cause.
	 */
	public SearchEngineException(String message) {
		super(message);
	}
}
