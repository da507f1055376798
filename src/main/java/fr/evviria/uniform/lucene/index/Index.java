package fr.evviria.uniform.lucene.index;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 
 * Classe réprésentant un index
 */
public class Index {
	private String[] xpathsTerms;
	private String name;
	private boolean keyWord;
	private boolean tokenized;
	private String lang;
	private boolean result;

	/**
	 * Constructeur public initialisé par les paramètres des index
	 * @param name
	 * @param termsXpath
	 * @param keyWord
	 * @param tokenized
	 * @param lang
	 * @param result
	 * @throws Exception
	 */
	public Index(String name, String termsXpath, String keyWord, String tokenized, String lang, String result) throws Exception {
		this.keyWord = Boolean.parseBoolean(keyWord);
		this.tokenized = Boolean.parseBoolean(tokenized);
		this.name = name.trim();
		this.lang = lang.trim();
		this.result = Boolean.parseBoolean(result);

		StringTokenizer tokenizer = new StringTokenizer(termsXpath);
		
		xpathsTerms = new String[tokenizer.countTokens()];
		for(int i=0; i<xpathsTerms.length; i++) {
			xpathsTerms[i] = tokenizer.nextToken();
		}
	}

	/**
	 * Returns the non-empty values trimmed. With no match it returns a single "". A tokenized
	 * index joins all values into one string, for example "a","b" becomes "a b".
	 */
	public String[] getTerms(Node doc, Hashtable variables, String focusName) throws Exception {
		NodeList nodeList;
		Node node;
		ArrayList listTerms = new ArrayList();
		String value;

//      On fait des getTerms pour chaque xpaths trouvé

		for(int i = 0; i< xpathsTerms.length; i++) {
			nodeList = XPathAPI.selectNodeList(doc, replaceVariables(xpathsTerms[i], variables, focusName));
			for(int j = 0; j< nodeList.getLength(); j++) {
				node = nodeList.item(j);
				value = "";

				if (node instanceof Element) {
					//Récupérer tous les fils texte concaténés dans une chaine
					StringBuffer result = new StringBuffer();
					NodeList chields = XPathAPI.selectNodeList(node, "text()");
					for (int k = 0; k < chields.getLength(); k++) {
						Node chield = chields.item(k);
						// A space goes only before non-empty text pieces, so the order of text
						// nodes is kept.
						if	(k > 0 && chield.getNodeValue().length() > 0) {
							result.append(" ");
						}
						result.append(chield.getNodeValue());
					}
					value = result.toString().trim();
				}
				// Cas attribut
				if (node instanceof Attr)
					value =	node.getNodeValue().trim();
				//Cas fils texte
				if (node instanceof Text)
					value =	node.getNodeValue().trim();
				if (!value.equals(""))
					listTerms.add(value);
			}
		}

//		retourner les termes comme un tableau
		String[] terms = new String[listTerms.size()];
		listTerms.toArray(terms);
		if (terms.length == 0)
			terms = new String[]{""};

		if (!isTokenized()) {
			return terms;
		}
		else {
			StringBuffer result = new StringBuffer();
			for (int k = 0; k < terms.length; k++) {
				if	(k > 0) {
					result.append(" ");
				}
				result.append(terms[k]);
			}
			return new String[] {result.toString()};
		}
	}
   // Remplacer les variables (${var}, ${ident}, ...
   private String replaceVariables(String termXpath, Hashtable variables, String focusName) throws Exception {

		int begIndexVar;
		int endIndexVar;
		Object valVar;
		// Search resumes after the last value put in, so a "}" inside a value is not taken for the
		// end of a variable.
		int from = 0;

		while(true) {
			begIndexVar = termXpath.indexOf("${", from);
			endIndexVar = termXpath.indexOf("}", from);
			if (begIndexVar == -1)
				break;
			if (endIndexVar <= begIndexVar+2)
				throw new Exception("Le xpath de l'index [" + name + "] du focus [" + focusName + "] est incorrect");
			String var = termXpath.substring(begIndexVar+2, endIndexVar).trim();
			valVar = variables.get(var);
			if (valVar == null)
				throw new Exception(
						  "Dans le xpath de l'index [" + name + "] du focus [" + focusName + "]\n"
						  + ", la variable [" + var + "] est utilis\ufffde avant sa d\ufffdclaration"
				);
			String literal = toXPathLiteral((String) valVar);
			termXpath = termXpath.substring(0, begIndexVar)
			+ literal
			+ termXpath.substring(endIndexVar + 1);
			from = begIndexVar + literal.length();
		}

		// A "}" left over with no "${" means the expression is malformed.
		if (endIndexVar != -1) {
			throw new Exception("Le xpath de l'index [" + name + "] du focus [" + focusName + "] est incorrect");
		}

		return termXpath;
   }

   // Construire un littéral XPath 1.0 sûr, même si la valeur contient des apostrophes ou des guillemets
   private static String toXPathLiteral(String value) {
		if (value.indexOf('\'') == -1)
			return "'" + value + "'";
		if (value.indexOf('"') == -1)
			return "\"" + value + "\"";
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
   }

	public String getName() {
		return name;
	}

	/**
	 * A result index is always a keyword index, so it is never tokenized.
	 */
	public boolean isKeyWord() {
		return keyWord || result;
	}

	public boolean isTokenized() {
		return !isKeyWord() && tokenized;
	}

	public String getLang() {
		return lang;
	}

	public boolean isResult() {
		return result;
	}

}
