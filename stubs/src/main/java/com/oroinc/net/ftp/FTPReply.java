/*
 * Stand-in for com.oroinc.net.ftp.FTPReply (ORO NetComponents, not served by any registry): the
 * reply code checks of Apache commons-net.
 */
package com.oroinc.net.ftp;

public class FTPReply {

    public static boolean isPositiveCompletion(int reply) {
        return org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(reply);
    }
}
