/*
 * Stand-in for com.oroinc.net.ftp.FTPFile (ORO NetComponents, not served by any registry): an
 * entry of an FTP listing, as Apache commons-net describes it.
 */
package com.oroinc.net.ftp;

public class FTPFile extends org.apache.commons.net.ftp.FTPFile {
}
