/*
 * Builds a DOM document whose root is an EL_SEARCH_RESULTS element, and addResult appends one
 * EL_RESULT child per Lucene document in call order. getResultsDoc returns that same document, so
 * later addResult calls still change it.
 */
package fr.evviria.uniform.lucene.search;

import fr.evviria.uniform.lucene.CdmLuceneException;
import fr.evviria.uniform.lucene.Lucene;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.lucene.index.Focus;
import fr.evviria.uniform.lucene.index.Index;
import fr.evviria.uniform.utils.DocumentFactory;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class to build the search engine results
 * 
 */
public class SearchResults {

	private Document docResults = DocumentFactory.newDocument();

	private Element searchResultsNodes = null;

	public SearchResults() {
		searchResultsNodes = docResults.createElement(Lucene.EL_SEARCH_RESULTS);
		docResults.appendChild(searchResultsNodes);
	}

	public void addResult(org.apache.lucene.document.Document doc)
			throws CdmLuceneException {
		String typeDoc = doc.get(Lucene.FIELD_FOCUS_NAME);
		Element result = docResults.createElement(Lucene.EL_RESULT);
		result.setAttribute(Lucene.AT_IDENT, doc.get(Lucene.FIELD_IDENT));
		result.setAttribute(Lucene.AT_FOCUS_NAME, typeDoc);
		result.setAttribute(Lucene.AT_IDENT_FOLDER, doc.get(Lucene.FIELD_IDENT_FOLDER));
		// The focus name stored in the hit selects its configuration. An unknown name aborts with
		// an exception, and the result element created above is then never appended.
		Focus focus = (Focus) SearchEngineConfig.getAllFocus().get(typeDoc);
		if (focus == null) {
			throw new CdmLuceneException(
					"- probleme d'indexation - Le focus [" + typeDoc + "] "
							+ "n'est pas configur\ufffd");
		}

		Hashtable indexes = focus.getAllIndexes();
		Index index;
		for (Enumeration e = indexes.keys(); e.hasMoreElements();) {
			index = (Index) indexes.get(e.nextElement());
			// Only indexes flagged as results are copied, each one as an attribute named after the
			// index and holding the stored field of the same name.
			if (index.isResult()) {
				result.setAttribute(index.getName(), doc.get(index.getName()));
			}
		}

		searchResultsNodes.appendChild(result);
	}

	public Document getResultsDoc() {
		return docResults;
	}

}
