/*
 * Stand-in for com.oroinc.net.ftp.FTPClient (ORO NetComponents, not served by any registry): the
 * FTP client of Apache commons-net, which does the work, with listFiles giving this package's
 * FTPFile.
 */
package com.oroinc.net.ftp;

import java.io.IOException;

public class FTPClient extends org.apache.commons.net.ftp.FTPClient {

    public FTPFile[] listFiles() throws IOException {
        org.apache.commons.net.ftp.FTPFile[] listed = super.listFiles();
        FTPFile[] files = new FTPFile[listed.length];
        for (int i = 0; i < listed.length; i++) {
            files[i] = new FTPFile();
            files[i].setName(listed[i].getName());
            files[i].setType(listed[i].getType());
        }
        return files;
    }
}
