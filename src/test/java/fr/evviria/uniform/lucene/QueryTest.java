package fr.evviria.uniform.lucene;

import static org.junit.Assert.assertEquals;

import fr.evviria.uniform.config.UniformConfig;
import fr.evviria.uniform.lucene.search.CdmLuceneSearcher;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryTest {

	@BeforeClass
	public static void config() {
		SearchEngineConfig.initialize(UniformConfig.getLuceneConfigPath(), UniformConfig.getIndexDir());
	}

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
		assertEquals("", query("__1", "__texte_pt", "__texte_pt", "de la"));
		assertEquals("", query());
	}

	@Test
	public void caracteresReservesEchappes() throws Exception {
		assertEquals("((titre:\"a b \" AND titre:c\\:d*) )", query("__1", "__titre_pt", "__titre_pt", "a b c:d"));
	}
}
