// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): a word list
// kept in a text file, which every change rewrites.
package com.wintertree.ssce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileTextLexicon extends WordListLexicon {
    private String fileName;

    /** Opens an existing lexicon file. */
    public FileTextLexicon(String fileName) throws IOException, FileFormatException {
        this.fileName = fileName;
        read(new FileInputStream(fileName));
    }

    /** Opens the lexicon file, or creates it empty for the given language id when missing. */
    public FileTextLexicon(String fileName, int language) throws IOException, FileFormatException {
        this.fileName = fileName;
        File file = new File(fileName);
        if (file.exists())
            read(new FileInputStream(file));
        else
            new FileOutputStream(file).close();
    }

    public String getFileName() {
        return fileName;
    }

    protected void changed() throws LexiconUpdateException {
        try {
            write(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
        } catch (IOException ex) {
            throw new LexiconUpdateException("Cannot write " + fileName + ": " + ex.getMessage());
        }
    }
}
