/*
 * Exercises the catalogue web front under /ws through HTTP GETs against a server started once for
 * the class and stopped after it. Each test builds a query from _cmd and related parameters and
 * passes it to page, which requires status 200 and returns the body. The test then looks for
 * markers in the rendered HTML. Searches, pagination, back, formation and course pages, the
 * basket, PDF and raw XML output are covered. rechercheServieParLeCache installs a new default
 * cookie handler, so its later requests, and those of any test run after it, begin a new session.
 */
package fr.evviria.uniform.servlets;

import static fr.evviria.uniform.Base.*;
import static fr.evviria.uniform.Serveur.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.evviria.uniform.Serveur;
import fr.evviria.uniform.Serveur.Reponse;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CataServletTest {

	// la vue écrit en ISO-8859-1, les lettres accentuées en entités HTML
	private static final String TITRE_LINF = "Licence Informatique";
	private static final String TITRE_LHIS = "Licence Histoire de l'art et arch&eacute;ologie";

	@BeforeClass
	public static void demarrer() throws Exception {
		// Runs before Serveur.start; ServicesSoapTest passes false here and uses base(true) only
		// in catalogueParLeService.
		base(true);
		Serveur.start();
	}

	@AfterClass
	public static void arreter() throws Exception {
		Serveur.stop();
	}

	private static String page(String query) throws Exception {
		// The query is appended right after /ws, so it must be empty, which gives the home page,
		// or start with "?".
		Reponse reponse = get("/ws" + query);
		// The body is the assertion message, so a wrong status shows what the server answered.
		assertEquals(reponse.texte, 200, reponse.code);
		return reponse.texte;
	}

	private static String chercher(String mots) throws Exception {
		// Full-text search from the first result: __1 names the field __texte_pt, whose value is
		// mots appended as is, with no URL encoding.
		return page("?_cmd=getAllFormations&_debut=0&__1=__texte_pt&__texte_pt=" + mots);
	}

	@Test
	public void accueil() throws Exception {
		String accueil = page("");
		assertTrue(accueil, accueil.contains("Universit&eacute; de D&eacute;monstration"));
		assertTrue(accueil.contains("UFR Sciences et Techniques"));
		assertTrue(accueil.contains("name=\"__texte_pt\""));
	}

	@Test
	public void rechercheEtPagination() throws Exception {
		// The unaccented word still matches only the history and archaeology licence, so the total
		// is 1.
		String resultats = chercher("Archeologie");
		assertTrue(resultats, resultats.contains("<span class=\"totalProgram\">1</span>"));
		assertTrue(resultats.contains(TITRE_LHIS));
		assertFalse(resultats.contains(TITRE_LINF));

		// Empty search text with _pas=1 lists both formations one per page; the first page shows
		// LHIS only.
		resultats = page("?_cmd=getAllFormations&_debut=0&__1=__texte_pt&__texte_pt=&_pas=1");
		assertTrue(resultats, resultats.contains("<span class=\"totalProgram\">2</span>"));
		assertTrue(resultats.contains(TITRE_LHIS));
		assertFalse(resultats.contains(TITRE_LINF));
		// The next-page link must carry _debut=2 with &amp;-escaped separators, and following it
		// shows only the other formation.
		assertTrue(resultats.contains("_cmd=getLastCatalog&amp;_debut=2&amp;_pas=1"));
		String suivante = page("?_cmd=getLastCatalog&_debut=2&_pas=1");
		assertTrue(suivante, suivante.contains(TITRE_LINF));
		assertFalse(suivante.contains(TITRE_LHIS));

		// back : la dernière recherche, après une autre commande
		page("?_cmd=getFormation&_oid=" + LINF);
		// back after viewing a formation returns to the latest search, still reporting 2 results.
		String retour = page("?_cmd=back");
		assertTrue(retour, retour.contains("R&eacute;sultats de la recherche"));
		assertTrue(retour.contains("<span class=\"totalProgram\">2</span>"));
	}

	@Test
	public void rechercheServieParLeCache() throws Exception {
		// licence matches both formations, one per page.
		String licence = "?_cmd=getAllFormations&_debut=0&__1=__texte_pt&__texte_pt=licence&_pas=1";
		page(licence);
		// Both searches run first in the current session so they are cached before the session
		// changes.
		chercher("Archeologie");
		// une autre session refait les mêmes recherches, servies par le cache
		CookieHandler.setDefault(new CookieManager());
		String resultats = page(licence);
		assertTrue(resultats, resultats.contains("<span class=\"totalProgram\">2</span>"));
		assertTrue(resultats.contains("_cmd=getLastCatalog&amp;_debut=2&amp;_pas=1"));
		// Which formation comes first is not fixed, so the title on page one is recorded and page
		// two must lack it.
		String premiere = resultats.contains(TITRE_LINF) ? TITRE_LINF : TITRE_LHIS;
		String suivante = page("?_cmd=getLastCatalog&_debut=2&_pas=1");
		assertTrue(suivante, suivante.contains("<span class=\"totalProgram\">2</span>"));
		assertFalse(suivante.contains(premiere));
		// Another search runs between, then licence is repeated, so back must return to the
		// licence search with its first page.
		assertTrue(chercher("Archeologie").contains("<span class=\"totalProgram\">1</span>"));
		assertTrue(page(licence).contains("<span class=\"totalProgram\">2</span>"));
		String retour = page("?_cmd=back");
		assertTrue(retour, retour.contains("<span class=\"totalProgram\">2</span>"));
		assertTrue(retour.contains(premiere));
		// le focus fait partie de la clé du cache : aucun parcours ne parle de licence
		assertTrue(page(licence + "&_focus=program").contains("<span class=\"totalProgram\">2</span>"));
		assertFalse(page(licence + "&_focus=parcours").contains("<span class=\"totalProgram\">2</span>"));
	}

	@Test
	public void formationParcoursEtCours() throws Exception {
		// Formation page of LINF for year 2026, which lists its courses and its domain.
		String fiche = page("?_cmd=getFormation&_oid=" + LINF + "&_codAnuProgram=2026");
		assertTrue(fiche, fiche.contains("<h2 class=\"formation\">" + TITRE_LINF));
		assertTrue(fiche.contains("Programmation orient&eacute;e objet"));
		assertTrue(fiche.contains("Sciences, technologies, sant&eacute;"));
		// The short form ?formation=LINF must give exactly the same text as the full getFormation
		// request.
		assertEquals(fiche, page("?formation=LINF"));
		// Group 1 captures the getUe query of the link whose text starts with Programmation,
		// beginning at "?" so page can take it once &amp; is unescaped.
		Matcher lien = Pattern.compile("href=\"ws(\\?_cmd=getUe[^\"]*)\">\\s*Programmation").matcher(fiche);
		assertTrue(fiche, lien.find());
		String cours = page(lien.group(1).replace("&amp;", "&"));
		assertTrue(cours, cours.contains("<h2 class=\"cours\">Programmation orient&eacute;e objet"));
		assertTrue(cours.contains("6 ECTS") && cours.contains("Classes, h&eacute;ritage et tests."));
		// The course page must show neither Algorithmique nor the Génie logiciel parcours name.
		assertFalse(cours.contains("Algorithmique") || cours.contains("Parcours G&eacute;nie logiciel"));
		// A getFocus request on a parcours oid yields a page headed by the LINF title.
		String parcours = page("?_cmd=getFocus&_oidFocus=0751234APA_LINF_GL&_focus=parcours");
		assertTrue(parcours, parcours.contains("<h2 class=\"formation\">" + TITRE_LINF));
		// An unknown oid still answers 200, with a page containing Composantes.
		assertTrue(page("?_cmd=getFormation&_oid=ABSENT").contains("Composantes"));
	}

	@Test
	public void panier() throws Exception {
		// The basket counter shows 1 after the first add, 2 after the second.
		assertTrue(page("?_cmd=addToBasket&_oid=" + LINF).contains("<span class=\"basket\">1</span>"));
		String panier = page("?_cmd=addToBasket&_oid=" + LHIS);
		assertTrue(panier, panier.contains("<span class=\"basket\">2</span>"));
		panier = page("?_cmd=listBasket");
		assertTrue(panier, panier.contains("Votre panier"));
		assertTrue(panier.contains(TITRE_LINF) && panier.contains(TITRE_LHIS));
		panier = page("?_cmd=removeFromBasket&_oid=" + LINF);
		assertTrue(panier, panier.contains("<span class=\"basket\">1</span>"));
		assertFalse(panier.contains(TITRE_LINF));
		// Removes the remaining item, so none of this test's additions stay in the session basket.
		page("?_cmd=removeFromBasket&_oid=" + LHIS);
	}

	@Test
	public void pdf() throws Exception {
		// Calls get directly because the body is binary and is read from octets, not through page.
		Reponse pdf = get("/ws?_cmd=getPdf&_oid=" + LHIS + "&_codAnuProgram=2026");
		assertEquals("application/pdf", pdf.type);
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare with "%PDF".
		assertTrue(new String(pdf.octets, "ISO-8859-1").startsWith("%PDF"));
		// A missing formation gives an HTML error page with status 200 instead of a PDF.
		String erreur = page("?_cmd=getPdf&_oid=ABSENT");
		assertTrue(erreur, erreur.contains("Cette formation n'existe pas en format PDF"));
	}

	@Test
	public void xmlBrutEtCommandeInconnue() throws Exception {
		// _xsl=no returns the CDM XML itself, served as text/xml.
		Reponse xml = get("/ws?_cmd=getFormation&_oid=" + LHIS + "&_xsl=no");
		assertTrue(xml.type, xml.type.startsWith("text/xml"));
		assertTrue(xml.texte, xml.texte.contains("<CDM id=\"" + LHIS + "\">"));
		// An unknown command still answers 200, with a message.
		String erreur = page("?_cmd=inconnue");
		assertTrue(erreur, erreur.contains("la commande n'est pas (encore?) implementee"));
	}
}
