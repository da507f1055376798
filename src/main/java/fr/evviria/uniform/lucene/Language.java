/*
 * Holds a language's name, the characters its tokenizers treat as separators and its stop-word
 * set; null separators or stop words count as empty, while a null name fails at trim.
 */
package fr.evviria.uniform.lucene;

import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.StopFilter;

public class Language {
    private String name;
    private Set stopSet;
    private String separator;

    public Language(String name, String separator, String stopWords) {
        if (separator==null) {
            separator="";
        }
        if (stopWords==null) {
            stopWords="";
        }
        this.name=name.trim();
        // Tab, newline, carriage return, backspace and form feed are always added to the given
        // separators.
        this.separator= separator+"\t"+"\n"+"\r"+"\b"+"\f";
        StringTokenizer st=new StringTokenizer(stopWords);
        int length=st.countTokens();
        String[] stopWord=new String[length];
        for (int i=0; i<length; i++) {
            stopWord[i]=st.nextToken();
        }
        stopSet= StopFilter.makeStopSet(stopWord);
    }

    public String getSeparator() {
        return separator;
    }

    public Set getStopSet() {
        return stopSet;
    }

    public String getName() {
        return name;
    }
}
