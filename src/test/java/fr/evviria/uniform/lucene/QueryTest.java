/*
 * Checks the query text that CdmLuceneSearcher.createQuery builds from form parameters, plus one
 * cache rule. Keys __1, __2 and so on give the order, and each value is either a field key, whose
 * own entry holds the words, or an operator such as AND or OR. Dotted keys like __4.1 form a group
 * in parentheses. As the expected strings show, a field without suffix gives a quoted phrase, _pt
 * quotes all but the last word and puts a prefix search on the last, and _AND joins separately
 * quoted words with AND.
 */
package fr.evviria.uniform.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.document.CDMDocument;
import fr.evviria.uniform.lucene.search.Cache;
import fr.evviria.uniform.lucene.search.CdmLuceneSearcher;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryTest {

	@BeforeClass
	public static void config() {
		// Loads the search configuration from the configured paths once, before any query is
		// built.
		SearchEngineConfig.initialize(UniformConfig.getLuceneConfigPath(), UniformConfig.getIndexDir());
	}

	/**
	 * Pairs the arguments as key and value, wrapping each value in a one-element array, the form
	 * the searcher reads.
	 */
	private static String query(String... keysAndValues) throws Exception {
		Hashtable h = new Hashtable();
		for (int i = 0; i < keysAndValues.length; i += 2)
			h.put(keysAndValues[i], new String[] { keysAndValues[i + 1] });
		return new CdmLuceneSearcher().createQuery(h);
	}

	@Test
	public void deuxCriteresEtUnGroupe() throws Exception {
		// mots du formulaire : accents et casse repliés, mots vides retirés, préfixe sur le dernier mot
		assertEquals("((texte:\"genie \" AND texte:logiciel*) AND (titre:\"Licence\") ((domaine:\"STS\") OR (domaine:\"ALL\") ) )",
				query("__1", "__texte_pt", "__texte_pt", "Génie du Logiciel",
						"__2", "AND",
						"__3", "__titre",
						"__titre", "Licence",
						"__4.1", "__domaine",
						"__domaine", "STS",
						"__4.2", "OR",
						"__4.3", "__domaine_x",
						"__domaine_x", "ALL"));
	}

	@Test
	public void critereVideOuMotsVides() throws Exception {
		// Words that are all stop words leave no criterion, and the whole query is then empty.
		assertEquals("", query("__1", "__texte_pt", "__texte_pt", "de la"));
		assertEquals("", query());
	}

	@Test
	public void caracteresReservesEchappes() throws Exception {
		// Reserved characters such as the colon are escaped with a backslash.
		assertEquals("((titre:\"a b \" AND titre:c\\:d*) )", query("__1", "__titre_pt", "__titre_pt", "a b c:d"));
	}

	@Test
	public void guillemetsEchappesDansLaPhrase() throws Exception {
		// A double quote inside a phrase is escaped, so OR domaine:x stays as words within the
		// phrase instead of becoming query syntax.
		assertEquals("((titre:\"a\\\" OR domaine:x\") )", query("__1", "__titre", "__titre", "a\" OR domaine:x"));
		assertEquals("((titre:\"a\\\"\" AND titre:\"b\") )", query("__1", "__titre_AND", "__titre_AND", "a\" b"));
	}

	@Test
	public void operateursEtGroupes() throws Exception {
		// critère, opérateur puis groupe : l'opérateur joint le groupe
		assertEquals("((titre:\"a\") OR ((domaine:\"STS\") ) )",
				query("__1", "__titre", "__titre", "a", "__2", "OR", "__3.1", "__domaine", "__domaine", "STS"));
		// un groupe vide ou seul ne casse pas la requête
		assertEquals("(((domaine:\"STS\") ) )", query("__1.1", "__domaine", "__domaine", "STS"));
		// l'opérateur ne sert qu'une fois
		assertEquals("((titre:\"a\") AND (domaine:\"b\") (texte:\"c\") )",
				query("__1", "__titre", "__titre", "a", "__2", "AND", "__3", "__domaine", "__domaine", "b", "__4", "__texte", "__texte", "c"));
	}

	@Test
	public void cachePleinGardeLeNouveauResultat() {
		Cache cache = Cache.getCache();
		// The cache is a shared singleton, so it is emptied before and after to keep other tests
		// unaffected.
		cache.reset();
		for (int i = 1; i <= 30; i++)
			cache.insertCDMDocument("k" + i, i, new CDMDocument());
		// After thirty insertions, the latest key k30 must still give a result.
		assertNotNull(cache.getResult("k30"));
		cache.reset();
	}
}
