package fr.evviria.uniform.provider.oai.catalog;

import ORG.oclc.oai.server.catalog.RecordFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Fabrique des enregistrements OAI : l'élément natif est le texte d'un
 * enregistrement tel que le rend CDMConnection.readRecord ; son en-tête donne
 * l'identifiant, la date, les ensembles et la marque de suppression.
 */
public class CdmRecordFactory extends RecordFactory {

	public CdmRecordFactory(Properties properties) {
		super(properties);
	}

	/**
	 * "oai:univ-demo.example:2026/0751234APR_LINF" donne "2026/0751234APR_LINF".
	 */
	public String fromOAIIdentifier(String identifier) {
		// Keeps everything after the last colon. An identifier with no colon is returned whole.
		return identifier.substring(identifier.lastIndexOf(':') + 1);
	}

	public String getOAIIdentifier(Object nativeItem) {
		// Takes the first identifier element. get(0) throws if the header has none.
		return values(nativeItem, "identifier").get(0);
	}

	public String getDatestamp(Object nativeItem) {
		return values(nativeItem, "datestamp").get(0);
	}

	public Iterator getSetSpecs(Object nativeItem) {
		return values(nativeItem, "setSpec").iterator();
	}

	public boolean isDeleted(Object nativeItem) {
		// A record counts as deleted only when status="deleted" is written exactly like this, as
		// the first attribute.
		return header(nativeItem).startsWith("<header status=\"deleted\"");
	}

	public Iterator getAbouts(Object nativeItem) {
		return null;
	}

	public String quickCreate(Object nativeItem, String schemaLocation, String metadataPrefix) {
		return null;
	}

	private static String header(Object nativeItem) {
		String record = (String) nativeItem;
		// The text from <header up to, but not including, </header>. If either tag is missing,
		// substring throws.
		return record.substring(record.indexOf("<header"), record.indexOf("</header>"));
	}

	/** Les textes des éléments name de l'en-tête. */
	private static List<String> values(Object nativeItem, String name) {
		String header = header(nativeItem);
		List<String> values = new ArrayList<String>();
		for (int start = header.indexOf("<" + name + ">"); start != -1; start = header.indexOf("<" + name + ">", start + 1))
			values.add(header.substring(start + name.length() + 2, header.indexOf("</" + name + ">", start)));
		return values;
	}
}
