/*
 * Tokenizer that reads its whole reader and returns it, trimmed, as one token on the first next()
 * call and null on every later call.
 */
package fr.evviria.uniform.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Emits the entire input as a single token.
 */
public class KeywordTokenizer extends Tokenizer {

    private static final int defaultBufferSize = 256;

    private boolean done;
    /**
     * Read chunk only; input longer than the buffer is gathered over several reads.
     */
    private final char[] buffer;

    public KeywordTokenizer(Reader input) {
        this(input, defaultBufferSize);
    }

    public KeywordTokenizer(Reader input, int bufferSize) {
        super(input);
        this.buffer = new char[bufferSize];
        this.done=false;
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
            String text=buffer.toString().trim();
            // Offsets cover the trimmed text, not its position in the input; empty input still
            // yields one token with empty text.
            result=new Token(text,0,text.length());
        }
        return(result);
    }
}
