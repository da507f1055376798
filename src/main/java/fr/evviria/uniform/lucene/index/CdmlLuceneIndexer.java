package fr.evviria.uniform.lucene.index;

import fr.evviria.uniform.lucene.Lucene;
import fr.evviria.uniform.lucene.SearchEngineConfig;
import fr.evviria.uniform.lucene.XmlAnalyzer;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.MultipleTermPositions;
import org.apache.lucene.index.Term;
import org.w3c.dom.Document;

/**
 * 
 * Classe offrant des services d'indexage
 *
 */
public class CdmlLuceneIndexer {

	private final static Log log = LogFactory.getLog(CdmlLuceneIndexer.class);

	/**
	 * Read when the object is built, so SearchEngineConfig must be initialized before any indexer
	 * is created.
	 */
	private String indexDir =SearchEngineConfig.getIndexDir();

	IndexWriter writer;

	/**
	 * Constructeur public 
	 * @throws Exception
	 */
	public CdmlLuceneIndexer() throws Exception {
		prepare();
	}

	/**
	 * Opens the existing index; if that fails, an empty index is created in its place.
	 */
	private void prepare() throws Exception {
		try {
			// On essaie d'ouvrir pour ajouter
			Analyzer analyzer = new XmlAnalyzer();
			writer = new IndexWriter(indexDir, analyzer, false);

			writer.optimize();
			writer.close();
		} 
		catch (Exception ex) {
			// S'il y a une erreur (probablement qu'il n'y a pas d'index), on recrée un nouvel index
			// On ouvre ou on crée un nouvel index pour faire la nouvelle recherche dedans
			Analyzer analyzer = new XmlAnalyzer();
			// Creating with true wipes any existing index in indexDir.
			writer = new IndexWriter(indexDir, analyzer, true);

			writer.optimize();
			writer.close();
		}
	}

	/**
	 * When bCreate is true, every earlier document in the index is dropped before this one is
	 * added.
	 */
	public synchronized void indexDocument(Document xmlDoc, boolean bCreate, String identArchive) throws Exception {
		
		// On ouvre ou on crée un nouvel index et faire une nouvelle recherche dedans
		Analyzer analyzer = new XmlAnalyzer();
		writer = new IndexWriter(indexDir, analyzer, bCreate);

		Hashtable focus = SearchEngineConfig.getAllFocus();

		// The writer is closed even when a focus fails, so its write lock is released.
		try {
			Enumeration enumer = focus.keys();
			String focusName;
			while(enumer.hasMoreElements()) {
				focusName = (String) enumer.nextElement();
				((Focus)focus.get(focusName)).indexDocument(writer,xmlDoc, identArchive);
			}

			writer.optimize();
		} finally {
			writer.close();
		}
	}

	public synchronized void removeDocument(String identFolder, String codAnu)
	throws Exception {
		IndexReader reader = null;
		try {
			Term term = new Term(Lucene.FIELD_IDENT_FOLDER, identFolder.trim());
			Term term1 = new Term(Lucene.FIELD_CODE_ANNEE_UNIV, codAnu.trim());

			// The reader takes the write lock to delete; a lock held by another writer makes it fail.
			reader = IndexReader.open(indexDir);

			MultipleTermPositions termPositions = new MultipleTermPositions(reader,	new Term[] {term, term1});

			// Seuls les documents contenant les deux termes sont supprimés
			while(termPositions.next()) {
				// A frequency of 2 means both terms were found in this document; each term occurs
				// once per document, so only documents with the folder and the code are deleted.
				if(termPositions.freq()==2) {
					reader.deleteDocument(termPositions.doc());
				}
			}
		}catch( Exception ex ) {
			throw new Exception("removeDocument Exception: " + ex );
		} finally {
			// closing commits the deletions and releases the write lock
			if (reader != null)
				reader.close();
		}

	}
	
	/**
	 * Retourner le nombre de documents
	 * @return int 
	 */
	public int getCount() throws Exception {
		// The writer is closed after each operation, so the count is read from the index.
		IndexReader reader = IndexReader.open(indexDir);
		try {
			return reader.numDocs();
		} finally {
			reader.close();
		}
	}

}
