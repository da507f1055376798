package fr.evviria.uniform.lucene;

/**
 *Interface de tout testeur de document
 *
 */
public interface Tester {
	
	/**
	 * Reports whether the tested document exists.
	 */
	public boolean exist();
	public String toString();

}
