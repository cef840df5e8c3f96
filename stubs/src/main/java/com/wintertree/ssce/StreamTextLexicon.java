// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a word list
// read from a stream, such as a URL.
package com.wintertree.ssce;

import java.io.IOException;
import java.io.InputStream;

public class StreamTextLexicon extends WordListLexicon {
    public StreamTextLexicon(InputStream in) throws IOException, FileFormatException {
        read(in);
    }
}
