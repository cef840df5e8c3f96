/*
 * Lets the user switch the interface language among those that have a CSSEditor properties bundle
 * on the class path. Each call rebuilds two parallel lists, display names and locales, so the
 * index picked in the combo box is the index of the locale. On OK, the bundle is registered, the
 * default locale is changed and the editor is notified.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.LocaleEvent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ChangeLanguageAction extends AbstractAction
{
    /**
     * Kept between calls and emptied at the start of each; languageNames and locales are appended
     * together, so they keep the same length and order.
     */
    Vector languageNames;
    Vector locales;

    CSSEditor editor;


    public ChangeLanguageAction(CSSEditor filter)
    {
        super("changelanguage");
        this.editor = filter;
    }

    public void actionPerformed(ActionEvent ae)
    {
       if (languageNames==null) languageNames=new Vector();
       else languageNames.removeAllElements();
       if (locales==null) locales=new Vector();
        else locales.removeAllElements();
        Cursor oldcursor = editor.getCursor();
        // The wait cursor covers the resource lookups and is restored before the dialog opens.
        editor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        ClassLoader loader = (CSSEditor.class).getClassLoader();
        String[] langs = Encodings2.getLanguages();
        // only offer languages that ship a resource bundle
        for (int i=0; i<langs.length; i++)
        {
          String language = langs[i];
          URL url = null;
          if (loader!=null)
          {url = loader.getResource("CSSEditor"+"_"+language+".properties");}
          else
          {url = ChangeLanguageAction.class.getResource("CSSEditor"+"_"+language+".properties");}
          if (url!=null)
          {
            // Locale lowercases the language and uppercases the country, so the code de gives
            // de_DE. Its display language is taken in that locale itself, for example Deutsch.
            Locale l = new Locale(language.toUpperCase(), language);
            languageNames.addElement(l.getDisplayLanguage(l));
            locales.addElement(l);
          }
       }
       editor.setCursor(oldcursor);
       // If no bundle is found, no dialog appears.
       if (languageNames.size()>0 && locales.size()>0)
       {
        JComboBox v = new JComboBox(languageNames);
        Object[] options = new Object[] { CssEditorResources.getResourceString("SELECTLANGUAGE_OK"), CssEditorResources.getResourceString("SELECTLANGUAGE_CANCEL") };
        JOptionPane jopt = new JOptionPane(new Object[] {v}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
        JDialog dialog = jopt.createDialog(editor.getFrame(), CssEditorResources.getResourceString("SELECTLANGUAGE"));
        dialog.show();
        dialog.dispose();
        // Only the OK button counts; Cancel or closing the dialog leaves the language unchanged.
        if (jopt.getValue()==options[0])
        {
          Locale loc = (Locale)(locales.elementAt(v.getSelectedIndex()));
          CssEditorResources.addResources(loc, "CSSEditor");
          LocaleEvent le = new LocaleEvent(editor, loc);
          Locale.setDefault(loc);
          editor.localeChanged(le);
        }
       }

    }
}
