/*
 * Turns one search criterion held in a Hashtable into a Lucene query fragment. The constructor
 * takes a key array whose first element names the criterion and looks that key up for its String[]
 * values. init decodes the key: the text after "__" up to the next "_" is the field name, and
 * "_pt", "_fz", "_and" or "_or" later in the key select prefix, fuzzy or joined-term mode.
 * toString renders the cleaned values, using escapeChars for single terms, escapePhrase for quoted
 * phrases and analyseTerm to pass prefix and fuzzy input through the analyzer.
 */
package fr.evviria.uniform.lucene;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class Critere extends Lucene implements Tester {
	String key;
	String name;
	String[] values;
	String bop;
	boolean pt = false;
	boolean fz = false;

	public Critere(String[] key, Hashtable h) {
		this.key=key[0];
		init(h);
	}

	public void init(Hashtable h) {
		values = (String[])h.get(key);
		if (values==null) {
			values = new String[0];
		}
		name = key.substring(DOUBLEUNDERSCORE.length());
		int l = name.indexOf(UNDERSCORE);
		if (l>-1) {
			name = name.substring(0,l);
		}
		// A marker counts only past index 2, so the leading "__" can never start one; for
		// "__title_pt", indexOf returns 7 and pt is set.
		pt = key.toLowerCase().indexOf(PT)>DOUBLEUNDERSCORE.length();
		fz = key.toLowerCase().indexOf(FZ)>DOUBLEUNDERSCORE.length();

		bop = VIDE;
		if (key.toUpperCase().indexOf("_AND")>DOUBLEUNDERSCORE.length()) {
			bop = AND;
		}
		// Checked after "_AND", so a key carrying both markers gets OR.
		if (key.toUpperCase().indexOf("_OR")>DOUBLEUNDERSCORE.length()) {
			bop = OR;
		}
		// Prefix mode wins over fuzzy, so a key with both markers renders only the trailing "*"
		// and never "~0.5".
		if (pt) {
			fz = false;
		}

		ArrayList values2 = null;
		// In any special mode each value is split on whitespace, so "foo bar" becomes two separate
		// values.
		if (pt || fz || bop.length()>0) {
			values2 = new ArrayList();
			for (int i=0; i<values.length; i++) {
				StringTokenizer st = new StringTokenizer(values[i]);
				while(st.hasMoreTokens()) {
					values2.add(st.nextToken());
				}
			}
			values = new String[values2.size()];
			values2.toArray(values);
		}

		ArrayList res = new ArrayList();
		for (int i=0; i<values.length; i++) {
			String value;
			if (pt || fz) {
				value = analyseTerm(values[i]);
			}
			else {
				value = values[i];
			}
			// Values that analyse or trim to nothing are dropped, so exist() is false when no
			// usable value remains.
			if (!value.trim().equals(VIDE)) {
				res.add(value);
			}
		}
		values = new String[res.size()];
		res.toArray(values);
	}

	/**
	 * Accepts only a non-empty String[] whose first element starts with "__"; a null, a plain
	 * String or any other type raises inside the try and yields false.
	 */
	public static boolean isCritere(Object key) {
		try {
			String[] ks = (String[])key;
			if (ks.length<=0)  {
				return false;
			}
			String ks0 = ks[0];
			return ks0.startsWith(DOUBLEUNDERSCORE);
		}
		catch(Exception e) {
			// not a criterion key
		}
		return false;
	}

	public boolean exist() {
		if (values.length>0) {
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer bf = new StringBuffer();
		if (values.length>0) {
			// With an "_and" or "_or" key each value becomes its own clause joined by that
			// operator, e.g. fuzzy field title with values foo and bar gives "(title:foo~0.5 OR
			// title:bar~0.5)".
			if (bop.length()>0) {
				bf.append(OUVRIR);
				boolean first = true;
				for (int i=0; i<values.length; i++) {
					if (first==false) {
						bf.append(ESPACE).append(bop).append(ESPACE);
					}
					if (pt || fz) {
						StringTokenizer st = new StringTokenizer(values[i]);
						int count = st.countTokens();
						// A value the analyzer split into several tokens is grouped and its tokens
						// ANDed; the "*" goes only after the last token.
						if (count>1) {
							bf.append(OUVRIR);
						}
						for (int c=1; c<=count; c++) {
							if (c>1) {
								bf.append(ESPACE).append(AND).append(ESPACE);
							}
							bf.append(name).append(DEUXPOINTS);
							bf.append(escapeChars(st.nextToken()));
							if (fz) {
								bf.append(FUZZY);
							}
						}
						if (pt) {
							bf.append(STAR);
						}
						if (count>1) {
							bf.append(FERMER);
						}
					}
					else {
						bf.append(name).append(DEUXPOINTS).append(QUOTE).append(escapePhrase(values[i])).append(QUOTE);
					}
					first = false;
				}
				bf.append(FERMER);
			}
			else {
				// Without a joining operator all values form one quoted phrase; in prefix or fuzzy
				// mode the last value is instead written as separate terms ANDed to the phrase.
				bf.append(OUVRIR);
				boolean first = true;
				for (int i=0; i<values.length; i++) {
					if (first == true) {
						bf.append(name).append(DEUXPOINTS).append(QUOTE);
					}
					else {
						bf.append(ESPACE);
					}
					// For a single prefix value "cd" the opening quote just written is removed,
					// giving (t:cd*); with values "ab" and "cd" the phrase is closed first, giving
					// (t:"ab " AND t:cd*).
					if (i==values.length-1 && (pt || fz)) {
						if (first==true) {
							bf.delete(bf.length()-1,bf.length()); //on enleve le guillemets
						}
						else {
							bf.append(QUOTE).append(ESPACE).append(AND).append(ESPACE).append(name).append(DEUXPOINTS);
						}
						StringTokenizer st = new StringTokenizer(values[i]);
						int count = st.countTokens();
						for (int c=1; c<=count; c++) {
							if (c>1) {
								bf.append(ESPACE).append(AND).append(ESPACE).append(name).append(DEUXPOINTS);
							}
							bf.append(escapeChars(st.nextToken()));
							if (fz) {
								bf.append(FUZZY);
							}
						}
						if (pt) {
							bf.append(STAR);
						}
					}
					else {
						bf.append(escapePhrase(values[i]));
					}
					first = false;
				}
				// In prefix or fuzzy mode the last value has already closed or removed the quote,
				// so the closing quote is added only otherwise.
				if (!(pt || fz)) {
					bf.append(QUOTE);
				}
				bf.append(FERMER);
			}
		}
		return bf.toString();
	}

	/**
	 * Escape characters reserved by lucene query parser syntax
	 */
	public String escapeChars( String term ) {
		// Leading "?" and "*" are stripped repeatedly, so "**ab" becomes "ab"; wildcards later in
		// the term are kept since they are not in SPECIALS.
		while( term.indexOf( "?" ) == 0 || term.indexOf( STAR ) == 0 ) {
			term = term.substring(1);
		}
		// Special characters come back as their own one-character tokens and get a backslash, e.g.
		// "a+b" becomes "a\+b".
		StringTokenizer st = new StringTokenizer(term, SPECIALS, true);
		StringBuffer bf = new StringBuffer();
		while(st.hasMoreTokens()) {
			String string = st.nextToken();
			if (SPECIALS.indexOf(string)>-1) {
				bf.append(BACKSLASH);
			}
			bf.append(string);
		}
		return(bf.toString());
	}

	/**
	 * Inside a quoted phrase only the backslash and the double quote are special: both are
	 * escaped, so the value stays within its phrase.
	 */
	public String escapePhrase(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added in front of a
		// quote is not doubled again.
		return value.replace(BACKSLASH, DOUBLEBACKSLASH).replace(QUOTE, BACKSLASH + QUOTE);
	}

	public String analyseTerm(String term) {
		Analyzer analyzer = new XmlAnalyzer();
		// Output tokens are joined by single spaces, which toString splits again; on an
		// IOException the text gathered so far is returned.
		TokenStream ts = analyzer.tokenStream(name.trim(),new StringReader(term));
		StringBuffer bf = new StringBuffer();
		boolean first = true;
		try {
			Token token = null;
			while((token=ts.next())!=null) {
				if (!first) {
					bf.append(ESPACE);
				}
				first = false;
				bf.append(token.termText());
			}
			ts.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return bf.toString();
	}
}
