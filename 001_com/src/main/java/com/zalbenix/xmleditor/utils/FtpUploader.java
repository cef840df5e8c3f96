/*
 * Uploads an editor document to an FTP server. It uses the command and data connections of the
 * FtpClient base class and writes the document's text in a chosen character encoding.
 */
package com.zalbenix.xmleditor.utils;

import com.zalbenix.net.FtpClient;
import com.zalbenix.text.EditorDocument;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FtpUploader extends FtpClient {

    public FtpUploader(String host, String userName, String password, boolean binary) {
        // Passes "I" as the transfer type, which uploadPage later sends as the argument of TYPE.
        // The boolean goes to the base class as defaultDataConnection.
        this(host, userName, password, binary, "I");
    }

    public FtpUploader(String host, String userName, String password, boolean defaultDataConnection, String transferType) {
        super(host, userName, password, defaultDataConnection, transferType);
    }

    public void uploadPage(String directoryName, String fileName, EditorDocument doc, String encoding) throws IOException {
        if (!connected) {
            reconnect();
        }

        changeDirectory(directoryName);

        // Steps follow the FTP exchange in order. TYPE must get a 2xx reply, the data channel is
        // prepared, and STOR must get a 1xx preliminary reply before any bytes are sent.
        lastResponse = sendCommand("TYPE " + transferType);
        checkReply(lastResponse, '2');

        // Prepare the data channel after the TYPE command
        prepareDataChannel();

        lastResponse = sendCommand("STOR " + fileName);
        checkReply(lastResponse, '1');
        dataSocket = getDataSocket();

        try {
            // This is the outputWriter
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(dataSocket.getOutputStream(), encoding));
            // Write the document to the data connection
            doc.getEditContext().writeToWriter(doc.getViewState(), doc, pw);
            pw.flush();
            pw.close();
        } finally {
            // The data socket is closed even when writing fails. Only after a successful write is
            // the final 2xx completion reply read.
            dataSocket.close();
        }

        lastResponse = readReply();
        checkReply(lastResponse, '2');
    }

}
