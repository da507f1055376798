package fr.evviria.uniform.config;

/**
 * Le fichier uniform-config.xml (ou ses règles) est invalide.
 */
public class UniformConfigValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no cause, so the text itself must name the problem.
	 */
	public UniformConfigValidationException(String message) {
		super(message);
	}
}
