/*
 * Tokenizer that reads its whole reader and returns it as one token on the first next() call, with
 * each run of whitespace or separator characters collapsed to one space and the ends trimmed;
 * later calls return null.
 */
package fr.evviria.uniform.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

public class PhraseTokenizer extends Tokenizer{

    private static final String SPACE=" ";
    private static final String EMPTY="";

    private static final int defaultBufferSize = 256;

    private boolean done;
    /**
     * Read chunk only; longer input is gathered over several reads.
     */
    private final char[] buffer;
    public String separators;

    public PhraseTokenizer(Reader input, String separators) {
        this(input, defaultBufferSize, separators);
    }

    public PhraseTokenizer(Reader input, int bufferSize, String separators) {
        super(input);
        this.buffer = new char[bufferSize];
        this.done=false;
        this.separators=separators;
    }

    public Token next() throws IOException {
        Token result=null;
        if (!done) {
            done=true;
            StringBuffer buffer = new StringBuffer();
            int length=0;
            while (true) {
                length=input.read(this.buffer);
                if (length==-1) {
                    break;
                }
                buffer.append(this.buffer,0,length);
            }
            char chars[]=buffer.toString().toCharArray();
            String text=EMPTY;
            // The first character is handled apart because the loop below compares each character
            // with the one before it.
            if (chars.length!=0){
                if (isWhitespace(chars[0])) {
                    text=SPACE;
                }
                else {
                    text=Character.toString(chars[0]);
                }
            }
            // collapse runs of whitespace/separators into a single space
            for(int i=1; i<chars.length; i++) {
                // A separator right after another is skipped, e.g. with separators "," the input "
                // a,,b  c" becomes "a b c".
                if (isWhitespace(chars[i])) {
                    if (!isWhitespace(chars[i-1])) {
                        text+=SPACE;
                    }
                }
                else {
                    text+=Character.toString(chars[i]);
                }
            }
            text=text.trim();
            // Offsets span the trimmed text, not its place in the input; empty input still gives
            // one token with empty text.
            result=new Token(text,0,text.length());
        }
        return(result);
    }

    private boolean isWhitespace(char c) {
        // separators must be set before the first character is checked, since indexOf is called on
        // it.
        if (Character.isWhitespace(c) || separators.indexOf(Character.toString(c))!=-1) {
            return true;
        }
        return false;
    }
}
