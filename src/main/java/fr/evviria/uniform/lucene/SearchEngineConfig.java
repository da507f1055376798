/*
 * Loads the search-engine XML configuration once into static tables, then answers per-field
 * questions for analysis and indexing. initialize parses the resource and builds an Index for each
 * "index" element: first the common block (the i == -1 pass), then each focus, which becomes a
 * Focus registered by name. It then reads each language's separators, stop words and sort fields.
 * The getters read these shared tables; called before initialization they print a stack trace and
 * go on, answering from whatever the tables hold.
 */
package fr.evviria.uniform.lucene;

import fr.evviria.uniform.lucene.index.Focus;
import fr.evviria.uniform.lucene.index.Index;
import fr.evviria.uniform.utils.DocumentFactory;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Initialise le moteur de recherche à partir d'un fichier de configuration xml
 * 
 */
public class SearchEngineConfig {

	private final static Log log = LogFactory.getLog(SearchEngineConfig.class);

	/**
	 * Directory given to initialize, returned by getIndexDir; it is set even if the parse then
	 * fails.
	 */
	private static String indexDir = null;

	private static final String AT_TERMS = "terms";
	private static final String AT_KEY_WORD = "keyword";
	private static final String AT_TOKENIZED = "tokenized";
	private static final String AT_IDENT_FOLDER = "identFolder";
	private static final String AT_IDENT = "ident";
	private static final String AT_SCOPE = "scope";
	private static final String AT_FOCUS_NAME = "name";
	private static final String AT_INDEX_NAME = "name";
	private static final String AT_LANG = "lang";
	private static final String AT_DEFAULT_LANG = "defaultLang";
	private static final String AT_NAME = "name";
	private static final String AT_RESULT = "result";

	/**
	 * Stays false when parsing throws, so a later initialize call parses again on top of the
	 * entries already put in the tables.
	 */
	private static boolean initialized = false;

	/**
	 * Language name to the index names of its sort/by elements, in document order.
	 */
	private static Hashtable sorts = new Hashtable();
	/**
	 * Every index name from the common block and all focuses; only the first declaration of a name
	 * is kept.
	 */
	private static Hashtable indexesHashTab = new Hashtable();
	private static Hashtable languagesHashTab = new Hashtable();
	/**
	 * Focus name to Focus; a later focus with the same name replaces the earlier one.
	 */
	private static Hashtable focusHashtable = new Hashtable();
	private static String defaultLang;
	private static String identFolder;

	/**
	 * Only the first successful call does any work; any exception is printed to standard output
	 * and swallowed.
	 */
	public static void initialize(String path, String indexDir) {

		try {
			if (!initialized) {
				SearchEngineConfig.indexDir = indexDir;

				InputStream is = SearchEngineConfig.class
						.getResourceAsStream(path);
				Document doc;
				try {
					doc = DocumentFactory.parse(is);
				} finally {
					// Closed in finally so the stream is released even when parsing fails; a
					// missing resource yields a null stream, and the exception that follows lands
					// in the catch below.
					is.close();
				}

				Node folder = XPathAPI.selectSingleNode(doc,
						"/search-engine/folder");
				NodeList focus = XPathAPI.selectNodeList(doc,
						"/search-engine/folder/focus");
				// XPath of the folder identifier, handed to every Focus; without a folder element
				// this throws and initialization is abandoned.
				identFolder = ((Element) folder).getAttribute(AT_IDENT_FOLDER);
				Focus fcs;
				String scope;
				String identFocus;
				String focusName;

				/* Indexes communs à tous les focus */
				Node xmlIndCommuns = XPathAPI.selectSingleNode(doc,
						"/search-engine/folder/communs-indexes");
				/* i=-1 => traitement des indexes communs pour tous les focus */
				/* i >=0 => traitement des indexes spécifiques au focus[i] */
				for (int i = -1; i < focus.getLength(); i++) {
					Element currentNode;
					if (i == -1) {
						// index commun à tous les focus
						if (xmlIndCommuns == null)
							continue;
						currentNode = (Element) xmlIndCommuns;
					} else
						currentNode = (Element) focus.item(i);

					// For the common block these attributes are read but not used, since only its
					// indexes are kept.
					identFocus = currentNode.getAttribute(AT_IDENT);
					scope = currentNode.getAttribute(AT_SCOPE);
					focusName = currentNode.getAttribute(AT_FOCUS_NAME).trim();

					NodeList lstXmlIndex = XPathAPI.selectNodeList(currentNode,
							"index");

					// Insertion order is kept so that an index's XPath can use ${name} of an index
					// declared before it.
					Map indexes = new LinkedHashMap();
					Index index;
					Element currentElement;
					String currentName;
					for (int j = 0; j < lstXmlIndex.getLength(); j++) {
						currentElement = (Element) lstXmlIndex.item(j);
						currentName = currentElement.getAttribute(AT_NAME)
								.trim();
						index = new Index(currentName, currentElement
								.getAttribute(AT_TERMS), currentElement
								.getAttribute(AT_KEY_WORD), currentElement
								.getAttribute(AT_TOKENIZED), currentElement
								.getAttribute(AT_LANG), currentElement
								.getAttribute(AT_RESULT));

						if (!indexes.containsKey(currentName)) {
							indexes.put(currentName, index);
						}
						// Because the common block runs first, its declaration of a name wins here
						// over a focus's, and the analyzer follows these flags.
						if (!indexesHashTab.containsKey(currentName)) {
							indexesHashTab.put(currentName, index);
						}
					}

					// Must run before any Focus is built, since the Focus constructor copies the
					// common indexes it finds at that moment.
					if (i == -1)
						// Mettre à jour les indexes commun à tous les focus
						Focus.setCommunsIndexes(indexes);
					else {
						fcs = new Focus(identFocus, focusName, indexes,
								identFolder, scope);
						focusHashtable.put(focusName, fcs);
					}
				}

				Node languages = XPathAPI.selectSingleNode(doc,
						"/search-engine/languages");
				// Read without trimming; getDefaultLang looks this value up as is.
				defaultLang = ((Element) languages).getAttribute(AT_DEFAULT_LANG);

				NodeList langs = XPathAPI.selectNodeList(languages, "language");
				String whiteChars;
				String stopWords;
				String langName;

				for (int i = 0; i < langs.getLength(); i++) {
					// A language whose whites-chars or emptys-words element has no text gives no
					// node here, so the call throws and initialization is abandoned.
					whiteChars = XPathAPI.selectSingleNode(langs.item(i),
							"analyzer/whites-chars/text()").getNodeValue();
					stopWords = XPathAPI.selectSingleNode(langs.item(i),
							"analyzer/emptys-words/text()").getNodeValue();

					langName = ((Element) langs.item(i)).getAttribute(AT_NAME).trim();
					languagesHashTab.put(langName, new Language(langName,
							whiteChars, stopWords));

					// sélectionner les opération de tri
					NodeList indexesSort = XPathAPI.selectNodeList(langs
							.item(i), "sort/by");
					// With no sort/by element the list is empty and an empty array is stored for
					// the language.
					if (indexesSort != null) {
						String tab[] = new String[indexesSort.getLength()];
						for (int k = 0; k < indexesSort.getLength(); k++) {
							tab[k] = ((Element) indexesSort.item(k))
									.getAttribute(AT_INDEX_NAME);
						}
						sorts.put(langName, tab);
					}
				}
			}

			initialized = true;
		} catch (Exception ex) {
			// Failures reach only standard output; callers can check isInitialized.
			System.out.println("SearchEngineConfigException: " + ex);
		}
	}

	// Getters
	public static boolean isKeyword(String indexName) {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}
		indexName = indexName.trim();
		// Les index par défaut
		if (indexName.equals(Lucene.FIELD_IDENT))
			return true;
		else if (indexName.equals(Lucene.FIELD_IDENT_FOLDER))
			return true;
		else if (indexName.equals(Lucene.FIELD_CODE_ANNEE_UNIV))
			return true;
		else if (indexName.equals(Lucene.FIELD_FOCUS_NAME))
			return true;
		else if (indexName.equals(Lucene.FIELD_ALL_FOLDER))
			return true;

		// The five built-in fields above are always keyword fields; a configured index is one when
		// marked keyword or result, and an unknown name is not. A null name throws at the trim
		// above.
		Object index = indexesHashTab.get(indexName);
		if (index == null) {
			return false;
		}
		// isKeyWord vrai si l'index est spécifié à vrai ou si c'est un index de
		// type XPATH result
		else {
			return ((Index) index).isKeyWord();
		}
	}

	public static boolean isTokenized(String indexName) {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}
		indexName = indexName.trim();
		Object index = indexesHashTab.get(indexName);
		if (index == null) {
			return false;
		} else {
			// Index.isTokenized excludes keyword and result indexes, so a field is never both
			// keyword and tokenized.
			return ((Index) index).isTokenized();
		}
	}

	public static boolean isResult(String indexName) {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}
		indexName = indexName.trim();
		Object index = indexesHashTab.get(indexName);
		if (index == null) {
			return false;
		} else {
			return ((Index) index).isResult();
		}
	}

	/**
	 * Uses the index's lang when set, else the default; a lang naming no configured language
	 * returns null.
	 */
	public static Language getLang(String indexName) {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}
		indexName = indexName.trim();
		Object index = indexesHashTab.get(indexName);
		if (index == null) {
			return getDefaultLang();
		} else {
			String lang = ((Index) index).getLang().trim();
			if (lang.equals(""))
				return getDefaultLang();
			else {
				return (Language) languagesHashTab.get(lang);
			}
		}
	}

	private static Language getDefaultLang() {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}

		Object lang = languagesHashTab.get(SearchEngineConfig.defaultLang);
		if (lang == null) {
			// No configured default language gives an empty Language with empty separators and
			// stop words.
			return new Language("", "", "");
		} else {
			return (Language) lang;
		}
	}

	public static Hashtable getAllFocus() {
		try {
			generateExceptionIfNotInitilized();
		} catch (SearchEngineException ex) {
			ex.printStackTrace();
		}
		// The live shared table is returned, not a copy.
		return focusHashtable;
	}

        /**
         * Falls back to the default language's sort fields: "en" unknown but "fr" the default with
         * sort fields gives fr's array; if neither exists, an empty array.
         */
        public static String[] getSortArray(String lang) {
            try {
                generateExceptionIfNotInitilized();
            } catch (SearchEngineException ex) {
                ex.printStackTrace();
            }
            lang = lang.trim();

            Object objTemp = sorts.get(lang);

            if (objTemp == null) {
                objTemp = sorts.get(SearchEngineConfig.getDefaultLang().getName());
                if (objTemp == null) {
                    return new String[0];
                }
            }

            String[] temp = (String[]) objTemp;
            // Only logs each sort field; the result is the stored array itself.
            for (int k = 0; k < temp.length; k++) {
                if (log.isDebugEnabled()) {
                    log.debug("** ** ** ** ** ** ** FMO : getSortArray : k " + k
                            + " valeur : " + temp[k]);
                }
            }
            return (String[]) objTemp;
        }

        public static String getXPathIdentFolder() {
            try {
                generateExceptionIfNotInitilized();
            } catch (SearchEngineException ex) {
                ex.printStackTrace();
            }
            return identFolder;
        }

        public static String getIndexDir() {
            try {
                generateExceptionIfNotInitilized();
            } catch (SearchEngineException ex) {
                ex.printStackTrace();
            }
            return indexDir;
        }

	/**
	 * Does not throw, so callers can test readiness before using the getters.
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Lancer une exception si le moteur de recherche n'est pas initialisé
	 * 
	 * @throws SearchEngineException
	 */
	private static void generateExceptionIfNotInitilized()
			throws SearchEngineException {
		if (!initialized) {
			throw new SearchEngineException(
					"Le moteur de recherche est non initialis\ufffd");
		}
	}
}
