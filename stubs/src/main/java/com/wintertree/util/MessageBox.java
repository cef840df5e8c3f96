// Stand-in for the Wintertree utility classes that come with the SSCE spelling engine (commercial,
// served by no registry): a message shown in a dialog.
package com.wintertree.util;

import javax.swing.JOptionPane;

public class MessageBox {
    public static void createMessageBox(String title, String message) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
