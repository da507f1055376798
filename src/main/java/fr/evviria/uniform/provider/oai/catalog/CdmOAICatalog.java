/*
 * Serves the OAI-PMH verbs from the base. Every list request rebuilds the filtered record list
 * through records(from, until, set), which walks each year and each program id in sorted order and
 * reads the text of each record. page then cuts a slice of maxListSize records and, when more
 * remain, stores a resumptionMap whose token carries the next start and the original filters.
 * Identifier and record lists share page, so both are cut the same way. A resumption call parses
 * the token and rebuilds the whole list, so its offset indexes the list as it stands at that call.
 * Single lookups split the local identifier at its first slash into year and id. Sets are cut from
 * the text that readListSets returns.
 */
package fr.evviria.uniform.provider.oai.catalog;

import ORG.oclc.oai.server.catalog.AbstractCatalog;
import ORG.oclc.oai.server.verb.BadResumptionTokenException;
import ORG.oclc.oai.server.verb.CannotDisseminateFormatException;
import ORG.oclc.oai.server.verb.IdDoesNotExistException;
import ORG.oclc.oai.server.verb.NoItemsMatchException;
import ORG.oclc.oai.server.verb.NoMetadataFormatsException;
import ORG.oclc.oai.server.verb.OAIInternalServerError;

import fr.evviria.uniform.constants.Uniform;
import fr.evviria.uniform.document.CDMDocumentNotFoundException;
import fr.evviria.uniform.provider.connection.CDMConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;


/**
 * Catalogue OAI sur la base : les enregistrements de toutes les années de la
 * base OAI, lus par CDMConnection.readRecord (ceux d'une autre année que celle
 * de recherche, ou d'une formation retirée, sont marqués supprimés). Les
 * ensembles viennent de CDMConnection.readListSets. Une liste plus longue que
 * CdmOAICatalog.maxListSize est découpée par un resumptionToken
 * "debut|from|until|set|metadataPrefix".
 */
public class CdmOAICatalog extends AbstractCatalog {

	/**
	 * Page size for the list verbs, read from CdmOAICatalog.maxListSize and 50 when the property
	 * is absent; a non-numeric value makes the constructor throw NumberFormatException.
	 */
	private int maxListSize;

	public CdmOAICatalog(Properties properties) {
		maxListSize = Integer.parseInt(properties.getProperty("CdmOAICatalog.maxListSize", "50"));
	}

	/**
	 * Les enregistrements de la base, par année puis par identifiant, retenus
	 * par les filtres from, until et set (null ou vide : pas de filtre).
	 */
	private List<String> records(String from, String until, String set) throws OAIInternalServerError {
		List<String> records = new ArrayList<String>();
		try {
			CDMConnection connection = new CDMConnection();
			// Years and ids are both sorted so the order is fixed, which keeps a resumption offset
			// pointing at the same place in the list from one call to the next.
			Vector codAnus = connection.getCodAnusAsVector(true);
			Collections.sort(codAnus);
			for (Object codAnu : codAnus) {
				Vector ids = connection.getOidsProgramsAsVector((String) codAnu, true);
				Collections.sort(ids);
				for (Object id : ids) {
					// Each record text is read whole so that matches can test the date and setSpec
					// values in its header.
					String record = connection.readRecord((String) id, (String) codAnu, Uniform.OAI_PROGRAM_TYPE);
					if (matches(record, from, until, set))
						records.add(record);
				}
			}
		} catch (Exception e) {
			// Any failure, a missing record included, becomes an internal server error that
			// carries only the cause's message.
			throw new OAIInternalServerError(e.getMessage());
		}
		return records;
	}

	private boolean matches(String record, String from, String until, String set) {
		String datestamp = getRecordFactory().getDatestamp(record);
		// Datestamps are compared as strings, which orders same-width ISO 8601 UTC values
		// correctly. For example from=2025-01-01 becomes 2025-01-01T00:00:00Z, so a record stamped
		// 2024-12-31T23:00:00Z is rejected.
		if (from != null && from.length() > 0 && datestamp.compareTo(finest(from, "T00:00:00Z")) < 0)
			return false;
		// until is widened to the end of its day, so until=2000-01-01 keeps only stamps up to
		// 2000-01-01T23:59:59Z.
		if (until != null && until.length() > 0 && datestamp.compareTo(finest(until, "T23:59:59Z")) > 0)
			return false;
		if (set == null || set.length() == 0)
			return true;
		for (Iterator specs = getRecordFactory().getSetSpecs(record); specs.hasNext();) {
			String spec = (String) specs.next();
			// A set matches itself or any of its descendants: set=STS accepts the specs STS and
			// STS:LIC but not STSX.
			if (spec.equals(set) || spec.startsWith(set + ":"))
				return true;
		}
		return false;
	}

	/** Une date au jour prend l'heure donnée. */
	private static String finest(String date, String time) {
		// Only a 10-character day such as 2026-03-01 is completed; a full timestamp is compared as
		// given.
		return date.length() == 10 ? date + time : date;
	}

	private void checkPrefix(String metadataPrefix) throws CannotDisseminateFormatException {
		// An unknown prefix has no schema URL among the crosswalks, which becomes
		// cannotDisseminateFormat before any record is read.
		if (getCrosswalks().getSchemaURL(metadataPrefix) == null)
			throw new CannotDisseminateFormatException(metadataPrefix);
	}

	public Map listIdentifiers(String from, String until, String set, String metadataPrefix)
			throws CannotDisseminateFormatException, NoItemsMatchException, OAIInternalServerError {
		checkPrefix(metadataPrefix);
		return identifiers(0, from, until, set, metadataPrefix);
	}

	public Map listIdentifiers(String resumptionToken) throws BadResumptionTokenException, OAIInternalServerError {
		String[] token = token(resumptionToken);
		try {
			// Token fields are start, from, until, set and prefix; an empty filter field means no
			// filter in matches.
			return identifiers(Integer.parseInt(token[0]), token[1], token[2], token[3], token[4]);
		} catch (NoItemsMatchException e) {
			// A token whose start lies at or past the end of the rebuilt list is reported as a bad
			// token, not as noRecordsMatch.
			throw new BadResumptionTokenException();
		}
	}

	private Map identifiers(int debut, String from, String until, String set, String metadataPrefix)
			throws NoItemsMatchException, OAIInternalServerError {
		Map map = new HashMap();
		List<String> headers = new ArrayList<String>();
		List<String> identifiers = new ArrayList<String>();
		// page may put resumptionMap into map before headers and identifiers are added, so all
		// three keys end up in one map.
		for (String record : page(map, debut, from, until, set, metadataPrefix)) {
			// createHeader gives the header text at index 0 and the identifier at index 1.
			String[] header = getRecordFactory().createHeader(record);
			headers.add(header[0]);
			identifiers.add(header[1]);
		}
		map.put("headers", headers.iterator());
		map.put("identifiers", identifiers.iterator());
		return map;
	}

	public Map listRecords(String from, String until, String set, String metadataPrefix)
			throws CannotDisseminateFormatException, NoItemsMatchException, OAIInternalServerError {
		checkPrefix(metadataPrefix);
		return records(0, from, until, set, metadataPrefix);
	}

	public Map listRecords(String resumptionToken) throws BadResumptionTokenException, OAIInternalServerError {
		String[] token = token(resumptionToken);
		try {
			return records(Integer.parseInt(token[0]), token[1], token[2], token[3], token[4]);
		} catch (NoItemsMatchException e) {
			throw new BadResumptionTokenException();
		} catch (CannotDisseminateFormatException e) {
			throw new BadResumptionTokenException();
		}
	}

	private Map records(int debut, String from, String until, String set, String metadataPrefix)
			throws CannotDisseminateFormatException, NoItemsMatchException, OAIInternalServerError {
		Map map = new HashMap();
		List<String> records = new ArrayList<String>();
		// The schema URL is looked up once per page and is null for an unknown prefix.
		String schemaURL = getCrosswalks().getSchemaURL(metadataPrefix);
		for (String record : page(map, debut, from, until, set, metadataPrefix))
			records.add(getRecordFactory().create(record, schemaURL, metadataPrefix));
		map.put("records", records.iterator());
		return map;
	}

	/**
	 * La page qui commence à debut dans la liste filtrée ; s'il reste des
	 * enregistrements après elle, map reçoit le resumptionMap de la suite.
	 */
	private List<String> page(Map map, int debut, String from, String until, String set, String metadataPrefix)
			throws NoItemsMatchException, OAIInternalServerError {
		// The full filtered list is rebuilt for every page.
		List<String> records = records(from, until, set);
		// A start at or past the end, including start 0 on an empty list, is noRecordsMatch.
		if (debut >= records.size())
			throw new NoItemsMatchException();
		// With 12 records and a page size of 10, the first call returns 0 to 9 with a token
		// starting at 10. The second call returns 10 and 11, and since fin equals the size it adds
		// no token.
		int fin = Math.min(debut + maxListSize, records.size());
		if (fin < records.size()) {
			// Null filters are written as empty fields, so the token always splits into five
			// parts.
			String token = fin + "|" + value(from) + "|" + value(until) + "|" + value(set) + "|" + metadataPrefix;
			// The full list size goes into the resumption map next to the token, which is where
			// completeListSize comes from.
			map.put("resumptionMap", getResumptionMap(token, records.size(), debut));
		}
		return records.subList(debut, fin);
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static String[] token(String resumptionToken) throws BadResumptionTokenException {
		// A limit of -1 keeps trailing empty fields, so "10|||ALL|cdm" gives start 10, no dates,
		// set ALL and prefix cdm.
		String[] token = resumptionToken.split("\\|", -1);
		// Only a plain digit string is accepted as start; a token such as "x" fails here.
		if (token.length != 5 || !token[0].matches("[0-9]+"))
			throw new BadResumptionTokenException();
		return token;
	}

	public String getRecord(String identifier, String metadataPrefix)
			throws IdDoesNotExistException, CannotDisseminateFormatException, OAIInternalServerError {
		checkPrefix(metadataPrefix);
		// The prefix is checked before the identifier is resolved, so an unknown prefix is
		// reported even for an unknown identifier.
		return getRecordFactory().create(record(identifier), getCrosswalks().getSchemaURL(metadataPrefix), metadataPrefix);
	}

	public Vector getSchemaLocations(String identifier)
			throws IdDoesNotExistException, NoMetadataFormatsException, OAIInternalServerError {
		// There is no prefix check here; the factory lists the schema locations available for the
		// record.
		return getRecordFactory().getSchemaLocations(record(identifier));
	}

	/** L'enregistrement d'un identifiant "oai:...:codAnu/id". */
	private String record(String identifier) throws IdDoesNotExistException, OAIInternalServerError {
		// fromOAIIdentifier keeps the text after the last colon: the part before the slash is the
		// year and the rest is the program id.
		String local = getRecordFactory().fromOAIIdentifier(identifier);
		int slash = local.indexOf('/');
		if (slash == -1)
			throw new IdDoesNotExistException(identifier);
		String record;
		try {
			record = new CDMConnection().readRecord(local.substring(slash + 1), local.substring(0, slash), Uniform.OAI_PROGRAM_TYPE);
		} catch (CDMDocumentNotFoundException e) {
			// A missing record maps to idDoesNotExist; every other failure maps to an internal
			// error.
			throw new IdDoesNotExistException(identifier);
		} catch (Exception e) {
			throw new OAIInternalServerError(e.getMessage());
		}
		// The stored record's identifier must equal the request exactly, so an identifier that
		// differs before the last colon is rejected even when year and id match.
		if (!identifier.equals(getRecordFactory().getOAIIdentifier(record)))
			throw new IdDoesNotExistException(identifier);
		return record;
	}

	/** Les <set> du document que rend readListSets. */
	public Map listSets() throws OAIInternalServerError {
		List<String> sets = new ArrayList<String>();
		try {
			String listSets = new CDMConnection().readListSets();
			// The text is scanned rather than parsed as XML; each block from <set> to the next
			// </set> is taken whole.
			for (int start = listSets.indexOf("<set>"); start != -1; start = listSets.indexOf("<set>", start + 1))
				sets.add(listSets.substring(start, listSets.indexOf("</set>", start) + "</set>".length()));
		} catch (Exception e) {
			throw new OAIInternalServerError(e.getMessage());
		}
		Map map = new HashMap();
		map.put("sets", sets.iterator());
		return map;
	}

	public Map listSets(String resumptionToken) throws BadResumptionTokenException {
		// Set lists are never cut into pages, so any token is rejected.
		throw new BadResumptionTokenException();
	}

	/**
	 * Each method opens its own CDMConnection, so nothing is held between calls.
	 */
	public void close() {
	}
}
