package fr.evviria.uniform.lucene.search;

/**
 * La base d'index est vide ou absente.
 */
public class CdmLuceneEmptyIndexException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Not a subtype of CdmLuceneException, so callers must catch it separately.
	 */
	public CdmLuceneEmptyIndexException(String message) {
		super(message);
	}
}
