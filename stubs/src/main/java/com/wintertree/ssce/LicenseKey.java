// Stand-in for the Wintertree SSCE spelling engine (commercial, served by no registry): holds the
// engine key the program sets; the stand-in itself needs none.
package com.wintertree.ssce;

public class LicenseKey {
    private static int key;

    public static void setKey(int newKey) {
        key = newKey;
    }
}
