/*
 * Builds the token stream of each field from SearchEngineConfig. Keyword and result fields stay
 * one token; tokenized fields are split by the language's separators, then accent-folded,
 * lower-cased and stop-filtered; any other field is phrase-tokenized and folded without stop
 * words. The configuration must be initialized first.
 */
package fr.evviria.uniform.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.ISOLatin1AccentFilter;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Analyseur des indexes Xml 
 * 
 */
public class XmlAnalyzer extends Analyzer {

	
  public TokenStream tokenStream(String fieldName, Reader reader) {
	  TokenStream result;

		  if (SearchEngineConfig.isKeyword(fieldName)) {
			  //Index à mot clé ou result
			  result= new KeywordTokenizer(reader);
		  }
		  else if (SearchEngineConfig.isTokenized(fieldName)){
			  result= new LuceneTokenizer(reader, SearchEngineConfig.getLang(fieldName).getSeparator());
			  result= new ISOLatin1AccentFilter(result);
			  result= new LowerCaseFilter(result);
			  // Stop filtering comes last, so it sees the lower-cased, accent-folded tokens.
			  result= new StopFilter(result, SearchEngineConfig.getLang(fieldName).getStopSet());
		  }
		  else { //Indexe « phrase »
			  // Phrase fields keep their stop words.
			  result= new PhraseTokenizer(reader, SearchEngineConfig.getLang(fieldName).getSeparator());
			  result= new ISOLatin1AccentFilter(result);
			  result= new LowerCaseFilter(result);
		  }
	  return result;
  }
}
