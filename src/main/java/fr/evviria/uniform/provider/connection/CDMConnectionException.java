package fr.evviria.uniform.provider.connection;

/**
 * Accès à la base impossible : base mal préparée, autorisation refusée ou stockage en échec.
 */
public class CDMConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, so any underlying error must be put into the text.
	 */
	public CDMConnectionException(String message) {
		super(message);
	}
}
