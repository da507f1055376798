/*
 * Sends OAI-PMH requests to the embedded server against one base built once for the class. That
 * base holds the sample programs imported for 2024, 2025 and the search year, with LINF then
 * removed from the search year. Responses are checked by counting substrings and by looking for
 * expected fragments: which records are published or marked deleted, page cutting with a
 * resumption token, each metadata format, set filtering and the error codes.
 */
package fr.evviria.uniform.provider.oai;

import static fr.evviria.uniform.Base.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.evviria.uniform.Serveur;
import fr.evviria.uniform.provider.oai.crosswalk.Cdm_Prefix;
import fr.evviria.uniform.provider.oai.crosswalk.Oai_cdm_Prefix;
import fr.evviria.uniform.provider.oai.crosswalk.Oai_dc_Prefix;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OaiTest {

	/**
	 * Identifier of a record that stays published, of the form prefix:year/program.
	 */
	private static final String ID_LHIS = "oai:univ-demo.example:2026/" + LHIS;

	@BeforeClass
	public static void demarrer() throws Exception {
		base(true);
		// Records from other years exist so that their deleted headers appear in the lists.
		emulator("import_program", "formations", "2024");
		emulator("import_program", "formations", "2025");
		// LINF is removed after the import so that its search-year record is marked deleted.
		emulator("remove_program", LINF, ANNEE);
		Serveur.start();
	}

	@AfterClass
	public static void arreter() throws Exception {
		Serveur.stop();
	}

	private static String oai(String query) throws Exception {
		return Serveur.get("/oai?" + query).texte;
	}

	private static int count(String text, String part) {
		// Counts occurrences by splitting on the quoted text with limit -1, so a match at the very
		// end still counts: "<a><a>" split on "<a>" gives three pieces, hence 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void identifyEtFormats() throws Exception {
		assertTrue(oai("verb=Identify").contains("<repositoryName>Catalogue des formations de l'Université de Démonstration</repositoryName>"));
		String formats = oai("verb=ListMetadataFormats");
		for (String prefix : new String[] { "oai_dc", "oai_cdm", "cdm" })
			assertTrue(prefix, formats.contains("<metadataPrefix>" + prefix + "</metadataPrefix>"));
	}

	@Test
	public void listIdentifiersAvecSuite() throws Exception {
		String page = oai("verb=ListIdentifiers&metadataPrefix=oai_dc");
		// Ten of the twelve headers come on the first page and the rest follow the token.
		assertEquals(page, 10, count(page, "<header"));
		assertTrue(page.contains("completeListSize=\"12\""));
		String token = page.substring(page.indexOf("<resumptionToken"));
		token = token.substring(token.indexOf('>') + 1, token.indexOf("</resumptionToken>"));
		// The token contains | characters, so it is URL-encoded before it is sent back.
		String suite = oai("verb=ListIdentifiers&resumptionToken=" + java.net.URLEncoder.encode(token, "UTF-8"));
		assertEquals(suite, 2, count(suite, "<header"));
		// l'année de recherche est publiée, les autres et la formation retirée sont supprimées
		String tout = page + suite;
		// Four deleted records for each other year plus the two LINF records of the search year
		// make 10 of the 12.
		assertEquals(4 + 4 + 2, count(tout, "<header status=\"deleted\">"));
		assertTrue(tout.contains("<header><identifier>" + ID_LHIS + "</identifier>"));
		assertTrue(tout.contains("<header status=\"deleted\"><identifier>oai:univ-demo.example:2026/" + LINF + "</identifier>"));
	}

	@Test
	public void listRecordsParFormat() throws Exception {
		// set=ALL with an early from keeps six records, and only the two published ones carry a
		// Dublin Core block.
		String dc = oai("verb=ListRecords&metadataPrefix=oai_dc&set=ALL&from=2000-01-01");
		assertEquals(dc, 6, count(dc, "<record>"));
		assertEquals(2, count(dc, "<oai_dc:dc "));
		assertTrue(dc.contains("<dc:title>Licence Histoire de l'art et archéologie</dc:title>"));
		String cdm = oai("verb=ListRecords&metadataPrefix=cdm&set=ALL");
		assertTrue(cdm, cdm.contains("<cdm:CDM xmlns:cdm=\"http://cdm-fr.fr/2011/CDM\" xsi:schemaLocation="));
		assertTrue(cdm.contains("<cdm:courseName><cdm:text language=\"fr\">Céramologie</cdm:text></cdm:courseName>"));
		String record = oai("verb=GetRecord&metadataPrefix=oai_cdm&identifier=" + ID_LHIS);
		assertTrue(record, record.contains("<oai_cdm:intitule>Licence Histoire de l'art et archéologie</oai_cdm:intitule>"));
		// GetRecord returns exactly one record.
		assertEquals(1, count(record, "<record>"));
	}

	@Test
	public void ensembles() throws Exception {
		String sets = oai("verb=ListSets");
		assertTrue(sets, sets.contains("<set><setSpec>STS</setSpec><setName>Sciences, technologies, santé</setName></set>"));
		assertTrue(sets.contains("<setSpec>ALL</setSpec>"));
		String sts = oai("verb=ListIdentifiers&metadataPrefix=cdm&set=STS");
		// There are six STS records and none of them is LHIS, so the set filter left it out.
		assertEquals(sts, 6, count(sts, "<header"));
		assertFalse(sts.contains(LHIS));
	}

	@Test
	public void erreurs() throws Exception {
		assertTrue(oai("verb=Inconnu").contains("<error code=\"badVerb\">"));
		assertTrue(oai("verb=GetRecord&metadataPrefix=oai_dc&identifier=oai:univ-demo.example:2026/ABSENT").contains("<error code=\"idDoesNotExist\">"));
		assertTrue(oai("verb=GetRecord&metadataPrefix=marc&identifier=" + ID_LHIS).contains("<error code=\"cannotDisseminateFormat\">"));
		assertTrue(oai("verb=ListRecords&metadataPrefix=marc").contains("<error code=\"cannotDisseminateFormat\">"));
		// until=2000-01-01 falls before every datestamp, so no record matches.
		assertTrue(oai("verb=ListIdentifiers&metadataPrefix=oai_dc&until=2000-01-01").contains("<error code=\"noRecordsMatch\">"));
		// "x" fails the token format check.
		assertTrue(oai("verb=ListRecords&resumptionToken=x").contains("<error code=\"badResumptionToken\">"));
	}

	@Test
	public void crosswalksSurDesBlocsSansAttribut() throws Exception {
		String dc = "<oai_dc:dc><dc:title>T</dc:title></oai_dc:dc>";
		String cdm = "<oai_cdm:cdm><a>x</a></oai_cdm:cdm>";
		// The crosswalks must find their blocks even when the opening tag has no attributes; the
		// trailing <x/> shows that createMetadata returns only the block.
		assertEquals(dc, new Oai_dc_Prefix(null).createMetadata(dc + "<x/>"));
		assertTrue(new Oai_cdm_Prefix(null).isAvailableFor(cdm));
		assertEquals(cdm, new Oai_cdm_Prefix(null).createMetadata(cdm + "<x/>"));
		assertTrue(new Cdm_Prefix(null).isAvailableFor("<cdm:CDM><program/></cdm:CDM>"));
	}
}
