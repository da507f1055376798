/*
 * Whitespace tokenizer that also ends tokens at every character listed in separators, so with ","
 * the text "a,b c" yields a, b and c.
 */
package fr.evviria.uniform.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.WhitespaceTokenizer;

public class LuceneTokenizer extends WhitespaceTokenizer {
    public String separators;

    public LuceneTokenizer(Reader in, String separators) {
        super(in);
        this.separators=separators;
    }

    protected boolean isTokenChar(char c) {
        return (super.isTokenChar(c) && isToken(c));
    }

    private boolean isToken(char c) {
        if (separators.indexOf(Character.toString(c))!=-1) {
            return false;
        }
        return true;
    }
}
