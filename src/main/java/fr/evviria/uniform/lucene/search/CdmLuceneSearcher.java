/*
 * Turns a table of field criteria into Lucene query text, and runs query text against the index
 * directory named by SearchEngineConfig, returning the sorted hits as a LuceneOidList. Before
 * opening an IndexSearcher, query checks that the index directory exists and holds files. It then
 * parses the text with an XmlAnalyzer, sorts with the sort fields for the language and closes the
 * searcher on both success and failure.
 */
package fr.evviria.uniform.lucene.search;

import fr.evviria.uniform.lucene.CdmLuceneException;
import fr.evviria.uniform.lucene.Lucene;
import fr.evviria.uniform.lucene.LuceneOidList;
import fr.evviria.uniform.lucene.Member;
import fr.evviria.uniform.lucene.OidList;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.lucene.XmlAnalyzer;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/**
 * Utility methods to search on the CDM index.
 * 
 */
public class CdmLuceneSearcher {
	private static final Log log = LogFactory.getLog(CdmLuceneSearcher.class);

	/**
	 * Creates a lucene query from a table : the key is the field's name the
	 * value is the field's value
	 * 
	 * @param hashtable
	 * @return
	 * @throws CdmLuceneException
	 */
	public String createQuery(Hashtable hashtable) throws CdmLuceneException {
		try {
			Member req = Member.parse(hashtable);
			String query = req.toString();
			// Replaces non-overlapping pairs of spaces in a single pass, so a run of four spaces
			// becomes two and a run of three also becomes two.
			query = query.replaceAll("  ", " ");
			if (log.isDebugEnabled())
				log.debug("Query: " + query);
			return query;
		} catch (Exception e) {
			throw new CdmLuceneException(e);
		}
	}

	/**
	 * Performs a query on the lucene index
	 * 
	 * @param query
	 * @return
	 * @throws CdmLuceneException
	 * @throws CdmLuceneEmptyIndexException
	 *             : Si la base d'index est vide
	 */
	public OidList query(String query, String codAnu, String lang)
			throws CdmLuceneException, CdmLuceneEmptyIndexException {

		if (log.isDebugEnabled())
			log.debug(" *** *** *** *** ABC : CdmLuceneSearcher - query|codAnu|lang : "
					+ query + "|" + codAnu + "|" + lang);
		// Test base d'index vide
		File dir = new File(SearchEngineConfig.getIndexDir());
		if (log.isDebugEnabled())
			log.debug(" *** *** *** *** ABC : CdmLuceneSearcher - indexDir : "
					+ SearchEngineConfig.getIndexDir());
		// This is thrown outside the try block, so callers receive CdmLuceneEmptyIndexException
		// itself rather than a wrapped CdmLuceneException.
		if (!dir.exists() || dir.listFiles().length == 0) {
			if (log.isDebugEnabled())
				log.debug(" *** *** *** *** ABC : CdmLuceneSearcher - La base d 'index est vide !");
			throw new CdmLuceneEmptyIndexException("La base d'index est vide");
		}

		if (log.isDebugEnabled())
			log.debug(" *** *** *** *** ABC : CdmLuceneSearcher - nbFichiers : "
					+ dir.listFiles().length);

		IndexSearcher searcher = null;
		try {
			searcher = new IndexSearcher(SearchEngineConfig.getIndexDir());
			XmlAnalyzer analyzer = new XmlAnalyzer();
			// Terms written without a field name are searched in the "@noField" field.
			QueryParser parser = new QueryParser("@noField", analyzer);

			// A blank query is replaced by one built from FIELD_ALL_FOLDER on both sides of
			// DEUXPOINTS, so the search still runs. A null query throws here and is wrapped by the
			// catch below.
			if (query.trim().equals("")) {
				query = Lucene.FIELD_ALL_FOLDER + Lucene.DEUXPOINTS + Lucene.FIELD_ALL_FOLDER;
			}
			if (log.isDebugEnabled())
				log.debug(" *** *** *** *** ABC : CdmLuceneSearcher - query Before : "
						+ query);

			// \ufffdtape de la transformation de la requ\ufffdte

			Query luceneQuery = parser.parse(query);
			if (log.isDebugEnabled())
				log.debug("ParsedQuery: " + luceneQuery);
			Sort sort = new Sort(SearchEngineConfig.getSortArray(lang));

			Hits hits = searcher.search(luceneQuery, sort);

			// Hits reads documents through the searcher, so the list is built before close is
			// called.
			LuceneOidList results = new LuceneOidList(hits, codAnu);
			searcher.close();
			return results;

		} catch (Exception e) {
			// Closes the searcher if it was opened before the failure, then rethrows with the
			// query text as it stood, including any substituted default.
			try {
				if (searcher != null)
					searcher.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new CdmLuceneException("La requ\ufffdte est[ " + query + " ] "
					+ e);
		}
	}
}
