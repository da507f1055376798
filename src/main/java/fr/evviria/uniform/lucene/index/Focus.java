package fr.evviria.uniform.lucene.index;

import fr.evviria.uniform.lucene.Lucene;
import fr.evviria.uniform.lucene.SearchEngineException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Classe réprésentant le focus
 *
 */
public class Focus {
	private String ident;
	private String focusName;
	private Map indexes;
	private String identFolder;

	/* indexes communs à tous les focus */
	private String scope;
	private static Map COMMUNS_INDEXES = new LinkedHashMap();
	private Map communsIndexes;
	private Hashtable allIndexes;

	/**
	 * Constructeur public du focus initialisé par les paramètres suivants 
	 * @param ident
	 * @param focusName
	 * @param indexes
	 * @param identFolder
	 * @param scope
	 * @throws SearchEngineException
	 */
	public Focus(String ident, String focusName, Map indexes, String identFolder, String scope) throws SearchEngineException {
		
		if (identFolder == null)
			throw new SearchEngineException("L'instruction xpath de l'identifiant du dossier ne peut pas \ufffdtre null");
		if (identFolder.trim().equals(""))
			throw new SearchEngineException("L'instruction xpath de l'identifiant du dossier ne peut pas \ufffdtre vide");

		if (ident.trim().equals(""))
			this.ident = identFolder;
		else
			this.ident = ident;

		//		pour toute occurence du focus c'est la racine
		if (scope.trim().equals(""))
			this.scope = "/";
		else
			this.scope = scope;

		this.focusName = focusName.trim();

		this.indexes = indexes;
		this.identFolder = identFolder;

		// The indexes keep the order of the configuration, so an index can use the variable of one
		// declared before it.
		this.communsIndexes = new LinkedHashMap();
		Enumeration enumer = Collections.enumeration(COMMUNS_INDEXES.keySet());
		String index;
		while(enumer.hasMoreElements()) {
			index = (String) enumer.nextElement();
			// An index defined in the focus overrides a shared index with the same name.
			if (!indexes.containsKey(index))
				communsIndexes.put(index, COMMUNS_INDEXES.get(index));
		}

		this.allIndexes = new Hashtable();
		allIndexes.putAll(communsIndexes);
		allIndexes.putAll(indexes);
	}

	/**
	 * Adds one Lucene document for each node matched by scope, built from the reserved fields and
	 * then the configured index fields.
	 */
	public void indexDocument(IndexWriter writer, Document xmlDoc, String identArchive) throws Exception {
		String identValue;
		
		if (xmlDoc == null) {
			throw new SearchEngineException("Le document DOM \ufffd indexer est null");
		}

		Node identFolderNode = XPathAPI.selectSingleNode(xmlDoc, identFolder);

		if (identFolderNode == null)
			throw new SearchEngineException("L'identifiant du dossier est introuvable [" + identFolder + "]");

		// getNodeValue is null for elements, so the identFolder and ident XPaths have to select
		// attribute or text nodes.
		String identFolderValue = identFolderNode.getNodeValue().trim();
		if (identFolderValue.equals(""))
			throw new SearchEngineException("L'identifiant du dossier est vide [" + identFolder + "]");

		//Xpath du scope par rapport à doc
		NodeList constructionOfScope = XPathAPI.selectNodeList(xmlDoc, scope);

		//Itérer les occurences du focus dans le document constructionOfScope
		//!!! on doit traiter un scope pour être indexer/désindexer
		for (int i=0; i< constructionOfScope.getLength(); i++) {
			Node identNode = XPathAPI.selectSingleNode(constructionOfScope.item(i), ident);

			if (identNode == null)
				throw new SearchEngineException("Dans le dossier[" + identFolderValue + "] L'identifiant[" + ident + "] de l'occurence du focus[" + focusName + "]\n se trouvant \ufffd la position[" + (i+1) + "] est introuvable");

			identValue = identNode.getNodeValue().trim();
			if (identValue.equals(""))
				throw new SearchEngineException("Dans le dossier[" + identFolderValue + "] L'identifiant[" + ident + "] de l'occurence du focus[" + focusName + "]\n se trouvant \ufffd la position[" + (i+1) + "] est vide");

			//Liste contenant les variables et leurs valeurs pour le focus courrant
			Hashtable variables = new Hashtable();

			//Initialiser les document Lucene
			org.apache.lucene.document.Document doc = new org.apache.lucene.document.Document();

			//Définition du dossier d'instruction
			doc.add(new Field(Lucene.FIELD_ALL_FOLDER, Lucene.FIELD_ALL_FOLDER, Field.Store.YES, Field.Index.TOKENIZED));

			//Ajout de l'identifant de la ligne dans le document lucene.
			//L'identifiant du document est indexé avec la clé "@ident"
			doc.add(new Field(Lucene.FIELD_IDENT, identValue,	Field.Store.YES, Field.Index.TOKENIZED));

			//Mettre l'identifant dans la hashtable des variables
			variables.put("ident", identValue);

			//Ajout de focus dans document lucene.
			//Le focus est indexé avec la clé "@focus"
			doc.add(new Field(Lucene.FIELD_FOCUS_NAME, focusName, Field.Store.YES, Field.Index.TOKENIZED));

			//Ajout de l'identifant du dossier dans le document lucene.
			//L'identifiant du dossier est indexé avec la clé "@identFolder"
			doc.add(new Field(Lucene.FIELD_IDENT_FOLDER, identFolderValue,	Field.Store.YES, Field.Index.TOKENIZED));

			// identifiant du document de la facette
			doc.add(new Field(Lucene.FIELD_CODE_ANNEE_UNIV, identArchive.trim(), Field.Store.YES, Field.Index.TOKENIZED));

			String name;
			Index index;
			/* Parcourir les indexes communs à tous les focus, à partir de la racine du document */
			Enumeration enumer = Collections.enumeration(communsIndexes.keySet());
			String[] terms;
			while(enumer.hasMoreElements()) {
				name = (String) enumer.nextElement();

				//Récupérer les valeurs des termes
				index = (Index) communsIndexes.get(name);
				terms = index.getTerms(xmlDoc, variables, focusName);
				for(int m=0; m<terms.length; m++) {
					doc.add(new Field(index.getName(), terms[m], Field.Store.YES, Field.Index.TOKENIZED));
				}
				// terms is never empty, so terms[0] is always valid. Later XPaths can refer to
				// this value as ${name}: the indexes run in the order of the configuration.
				variables.put(index.getName(), terms[0]);
			}

			enumer = Collections.enumeration(indexes.keySet());
			while(enumer.hasMoreElements()) {
				name = (String) enumer.nextElement();

				//Récupérer les valeurs des termes
				index = (Index) indexes.get(name);
				terms = index.getTerms(constructionOfScope.item(i), variables, focusName);
				for(int m=0; m<terms.length; m++) {
					doc.add(new Field(index.getName(), terms[m], Field.Store.YES, Field.Index.TOKENIZED));
				}
				variables.put(index.getName(), terms[0]);
			}

			//Ajout du document lucene dans l'index
			writer.addDocument(doc);
		}
	}

	public String getFocusName() {
		return focusName;
	}

	public Hashtable getAllIndexes() {
		return allIndexes;
	}
	/**
	 * Replaces the shared table; it only affects Focus objects built after this call.
	 */
	public static void setCommunsIndexes(Map hashtable) {
		COMMUNS_INDEXES = hashtable;
	}
}
