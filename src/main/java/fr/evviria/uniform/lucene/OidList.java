package fr.evviria.uniform.lucene;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Interface réprésentant une liste d'objets
 */
public interface OidList {

	/**
	 * Retourne le nombre d'objets dans la liste
	 */
	int getLength();

	/**
	 * Retourne le i-ème objet de la liste
	 * @param index index de l'objet à retourner
	 * @return Le i-ème objet de la liste ou null si l'indexe est invalide
	 */
	String item(int index);

	/**
	 * Retourne la liste de tous les objet sous forme d'un tableau de Strings.
	 */
	String[] getOids();

	/**
	 * Get Oids vector
	 */
	public Vector getOidsVector();

	/**
	 * Remove a specific oid from the OidList.
	 * @param pos oid position in the oid Vector
	 */
	void remove(int pos);
	/**
	 * Retourne les résultats de la recherche Lucene sous un format XML.
	 */
	public Document getSearchResulltsDoc();
}
