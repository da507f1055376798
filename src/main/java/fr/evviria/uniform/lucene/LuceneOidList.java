package fr.evviria.uniform.lucene;

import fr.evviria.uniform.lucene.search.SearchResults;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Hits;
import org.w3c.dom.Document;

/**
 * Une classe implémentant {@link OidList} en utilisant le résultat d'une recherche
 * Lucene.
 */
public class LuceneOidList implements OidList {

	private static final Log log = LogFactory.getLog(LuceneOidList.class);

	private Vector oids;
	private String codAnuSearch;

	/** Les résultats de recherche sous le format Lucene */
	private SearchResults searchResults;


	/**
	 * Le constructeur
	 * @param hits Les résultats de recherche
	 * @param codAnuSearch le code d'année universitaire sur lequel la recherche s'est faite
	 */
	public LuceneOidList(Hits hits, String codAnuSearch) {

		if(log.isDebugEnabled())
			log.debug("*** *** *** *** FMO : LuceneOidList - Constructeur");

		this.codAnuSearch = codAnuSearch;

		oids = new Vector();
		searchResults = new SearchResults();
				
		fillNodes(hits);
	}
	
	/**
	 * Leaves searchResults null, so getSearchResulltsDoc throws on a list built this way.
	 */
	public LuceneOidList() {
		oids = new Vector();
	}

	/**
	 * Retourne le nombre d'objets dans la liste
	 */
	public int getLength() {
		return oids.size();
	}

	/**
	 * Retourne le i-ème objet de la liste
	 * @param i index de l'objet à retourner
	 * @return Le i-ème objet de la liste ou null si l'indexe est invalide
	 */
	public String item(int i) {
		// Out-of-range indexes return null instead of throwing.
		try {
			return (String) oids.get(i);
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Remplie l'objet
	 * @param hits Les résultats de la recherche
	 */
	private int fillNodes( Hits hits) {

		if(log.isDebugEnabled())
			log.debug("*** *** *** *** FMO : fillNodes");

		// les résultats sont vides, on retourne
		if(hits == null)
			return 0;

		try {
			// on boucle sur les résultats
			for (int i = 0; i <hits.length(); i++) {

				if(log.isDebugEnabled())
					log.debug("*** *** *** *** *** FMO : fillNodes doc : "
							+hits.doc(i).toString());

				// Only hits whose year field equals codAnuSearch are kept. A hit without that
				// field throws here and ends the whole loop through the catch, returning 0.
				if (hits.doc(i).get(Lucene.FIELD_CODE_ANNEE_UNIV).equals(codAnuSearch)) {

					// le dossier est de la bonne année universitaire, on l'ajoute à la liste de résultats
					String identStr = hits.doc(i).get(Lucene.FIELD_IDENT_FOLDER);

					if(log.isDebugEnabled())
						log.debug("*** *** *** *** FMO : fillNodes - identStr : "+identStr);

					 // on met l'indent du dossier dans la liste s'il n'y est pas déjà
					if (!oids.contains(identStr)) {
						oids.add(identStr);
					}
					// on ajoute le dossier lucene à la liste de résultats
					searchResults.addResult(hits.doc(i));
				}
			}
			return oids.size();
		} catch (Exception e) {
			if(log.isDebugEnabled())
				log.debug(" fillNodes erreur : "+e);
			e.printStackTrace();
		}
		return 0;
	}


	public String[] getOids() {
		String oidsTab[] = new String[this.getLength()];
		for (int i = 0; i<oidsTab.length; i++) {
			oidsTab[i] = item(i);
		}
		return oidsTab;
	}

	/**
	 * Remove a specific oid from the OidList.
	 * @param pos oid position in the oid Vector
	 */
	public void remove(int pos) {
		oids.remove(pos);
	}
	
	/**
	 * Get Oids vector
	 */
	public Vector getOidsVector() {
		// Returns the live vector; changes through it alter this list.
		return this.oids;
	}


	/* (non-Javadoc)
	 * @see fr.evviria.uniform.lucene.OidList#getSearchResulltsDoc()
	 */
	public Document getSearchResulltsDoc() {
		return searchResults.getResultsDoc();
	}
}
