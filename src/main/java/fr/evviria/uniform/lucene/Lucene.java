/*
 * Shared string constants: pieces of Lucene query syntax, the markers Critere reads from criterion
 * keys, XML element and attribute names for search results, and index field names. Critere and
 * Operator extend it to use these unqualified.
 */
package fr.evviria.uniform.lucene;

public class Lucene {
	public static final String AND="AND";
	public static final String OR="OR";
	public static final String ESPACE=" ";
	public static final String OUVRIR="(";
	public static final String FERMER=")";
	public static final String UNDERSCORE="_";
	public static final String VIDE="";
	public static final String STAR="*";
	/**
	 * Appended to each fuzzy term; in Lucene query syntax the number is the minimum similarity.
	 */
	public static final String FUZZY="~0.5";
	public static final String DEUXPOINTS=":";
	public static final String BACKSLASH="\\";
	public static final String DOUBLEBACKSLASH="\\\\";
	public static final String QUOTE="\"";
	/**
	 * Each of these characters gets a backslash in Critere.escapeChars.
	 */
	public static final String SPECIALS ="+-&|!(){}[]^\"~:\\";
	public static final String DOUBLEUNDERSCORE="__";
	public static final String PT="_pt";
	public static final String FZ="_fz";
	public static final String EQUEL="=";

	public static final String EL_SEARCH_RESULTS = "search-results";
	public static final String EL_RESULT = "result";
	public static final String AT_IDENT_FOLDER = "identFolder";
	public static final String AT_IDENT = "ident";
	public static final String AT_FOCUS_NAME = "focus";

	private static final String AT = "@";

	/**
	 * Index field names are the attribute names prefixed with "@".
	 */
	public static final String FIELD_IDENT_FOLDER = AT+AT_IDENT_FOLDER;
	public static final String FIELD_IDENT = AT+AT_IDENT;
	public static final String FIELD_FOCUS_NAME = AT+AT_FOCUS_NAME;

	/** champ indexer lucene indiquant le code/libele de l'année universitaire **/
	public static final String FIELD_CODE_ANNEE_UNIV = AT+"codAnu";

	public static final String FIELD_ALL_FOLDER = AT+"allFolder";
}
