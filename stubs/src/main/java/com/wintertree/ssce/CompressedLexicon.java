// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a word list
// compressed with gzip (.clx).
package com.wintertree.ssce;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CompressedLexicon extends WordListLexicon {
    public CompressedLexicon(InputStream in) throws IOException, FileFormatException {
        read(new GZIPInputStream(in));
    }

    public CompressedLexicon(String fileName) throws IOException, FileFormatException {
        this(new FileInputStream(fileName));
    }
}
