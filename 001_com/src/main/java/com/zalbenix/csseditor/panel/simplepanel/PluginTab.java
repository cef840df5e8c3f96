/*
 * Lets the user choose a plugin view for a rule and edit that plugin's own properties in an
 * embedded customization panel. The chosen name is stored, escaped, in the property named by the
 * tab's name. The plugin's properties are loaded from the current declaration into its panel when
 * it is applied, and written back from the panel on unload. update rebuilds the plugin list and
 * selects the stored plugin, while the locked flag makes the combo listener skip the selection
 * changes that reloadPluginList and setEnabled make themselves. unload compares the panel with the
 * loaded values to decide between saving and restoring the sheet's earlier modified flag.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.PluginViewCustomizePanel;
import com.zalbenix.share.plugin.PluginViewInfo;
import com.zalbenix.utils.PluginViewLookup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

public class PluginTab extends DefaultSimplePanel {

  private JComboBox pluginCombo;
  private JPanel customPanel;
  /**
   * Property names of the last applied plugin, kept after switching away so that removeAttributes
   * can still clear them.
   */
  private String[] propertyNames;
  private PluginViewCustomizePanel customizePanel=null;
  /**
   * Values read from the declaration when the plugin was applied; this is the baseline hasChanged
   * compares against, and update clears it.
   */
  private AttributeSet savedAttributes;
  private static boolean debug=false;
  /**
   * True while the tab changes the combo itself, making the combo listener return at once.
   */
  protected boolean locked=false;
  /**
   * The sheet's modified flag as captured in update, which unload restores when nothing changed; a
   * combo choice made while owner.isNotUpdate() is true sets it to true.
   */
  private boolean wasModified=false;


  public PluginTab(CSSEditor owner, String name) {
    super(owner,name);

    try {
      createGUI();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Builds no controls, so the combo and panels stay null until createGUI is called.
   */
  public PluginTab() {
    super();
  }

  protected PluginViewLookup getPluginViews() {
    return owner.getPluginViews();
  }

  public void createGUI() {
    GridBagLayout gridbag=new GridBagLayout();
    this.setLayout(gridbag);
    GridBagConstraints gbc=new GridBagConstraints();
    JLabel label=new JLabel(getName());

    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.anchor=GridBagConstraints.NORTH;
    gbc.insets=new Insets(5,5,5,5);
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.gridwidth=1;
    gbc.gridheight=1;
    gbc.weightx=1.0d;
    gbc.weighty=0.0d;
    gridbag.setConstraints(label,gbc);
    add(label);

    gbc.gridx++;
    String[] pluginNames=getPluginViews().getPluginNames();

    if (pluginNames==null) {
      pluginCombo=new JComboBox();
    } else {
      pluginCombo=new JComboBox(pluginNames);
    }

    // Index 0 is the blank entry meaning no plugin; the listener treats selecting it as a request
    // to remove the plugin properties.
    pluginCombo.insertItemAt("",0);

    customPanel=new JPanel();
    gridbag.setConstraints(pluginCombo,gbc);
    add(pluginCombo);

    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=1.0d;
    gbc.weighty=1.0d;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    gridbag.setConstraints(customPanel,gbc);
    add(customPanel);
    customPanel.setLayout(new GridLayout(1,1));
    customPanel.add(new JLabel(CssEditorResources.getResourceString("PLUGIN_NO_SELECTION")));

    addListeners();
  }


  // Set the listeners to respond to UI selections

  protected void addListeners() {

    pluginCombo.addActionListener(
      new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if (debug) System.err.println("initListener lock is "+locked);
              if (locked) return;
              // Locking here keeps any combo changes made inside applyPlugin or showNoSelection
              // from re-entering this listener.
              lock();

              if (pluginCombo.getSelectedIndex() != 0) {
                applyPlugin();

              } else {
                showNoSelection();
              }
              // A choice of the user, not one made by update, is an edit that unload keeps.
              if (owner.isNotUpdate()) wasModified=true;

              updateUI();
              unlock();
          }
      }
    );
  }



  protected void showNoSelection() {
    customPanel.removeAll();
    customPanel.add(new JLabel(CssEditorResources.getResourceString("PLUGIN_NO_SELECTION")));
    customPanel.validate();
    // Attributes are cleared only when the blank entry is really selected.
    if (pluginCombo.getSelectedIndex()==0) removeAttributes();
  }

  // Applies the selected plugin to the attribute set and shows its
  // customization panel. Runs on combo selections, including the
  // ones made during editor updates.

  protected void applyPlugin() {
    String pluginName = (String) pluginCombo.getSelectedItem();
    if (pluginName!=null) {
      PluginViewInfo v = getPluginViews().findPluginViewInfo(pluginName);
      if (debug) System.err.println("fillAttributesInCustomizedPanel : pvi is: "+v);
      // Put the name of the plugin in the prop
      CSS2Property p=CssValueProcessor.getProperty(getName()); 
      // The escaped name is written before the plugin is checked. A plugin that is unknown or
      // lacks customization ends in showNoSelection, which keeps this property.
      owner.getCSS().setAttribute(p,CssValueProcessor.makeStringEscape(pluginName),owner.getCurrentDeclaration());
      if (v!=null && (v.supportsCustomization())) {
        customPanel.removeAll();
        customizePanel=v.getCustomizePanel();
        customPanel.add(customizePanel);
        customPanel.validate();
        SimpleAttributeSet attrs=new SimpleAttributeSet();
        propertyNames=v.getPropertiesNames();
        if (propertyNames!=null) {
          for (int i=0;i<propertyNames.length;i++) {
            // Each plugin property that has a value in the declaration goes into attrs under its
            // own name, and properties without a value are left out.
            String vc = owner.getCSS().getAttributeAsString(propertyNames[i],owner.getCurrentDeclaration());
            if (vc!=null) {
              if (debug) System.err.println("PluginTab : fillAttributesInCustomizedPanel : Load element "+propertyNames[i]+" -> "+vc);
              attrs.addAttribute(propertyNames[i],vc);
            }
            // savedAttributes refers to the same set handed to the plugin panel, and it is set
            // only when the plugin lists at least one property.
            savedAttributes=attrs;
          }
          try {
              // The element name comes from the selector of the rule that owns the current
              // declaration. Any Throwable from this lookup or from the plugin's setElement is
              // caught and only reported.
              String elementName=CssValueProcessor.getElementFromSelector(((CSSStyleRule)owner.getCurrentDeclaration().getParentRule()).getSelectorText());
              customizePanel.setElement(elementName, attrs, owner.getXMLGrammar());
          } catch (Throwable t) {
              System.err.println("The plugin has generated an error");
          }
        }
      } else {
          showNoSelection();
      }
    } else {
        showNoSelection();
    }
  }


  // Remove plugin attributes

  protected void removeAttributes() {
    EditableStyleSheet styleSheet=owner.getCSS();
    CSSStyleDeclaration currentDecl=owner.getCurrentDeclaration();

    // Removes the last applied plugin's properties when the array's first entry is set, then the
    // tab's own property. With no plugin applied yet, only the tab's own property is removed.
    if (propertyNames!=null && propertyNames[0]!=null) {
      for (int i=0;i<propertyNames.length;i++) {
        styleSheet.removeAttribute(propertyNames[i],currentDecl);
      }
    }
    styleSheet.removeAttribute(CssValueProcessor.getProperty(getName()),currentDecl);
  }

  public void lock() {
      locked=true;
  }

  public void unlock() {
      locked=false;
  }


  /**
   * Rebuilds the combo under the lock so its changes apply and remove nothing. Each name is
   * inserted at index 1, so the list comes out reversed after the blank: names A, B, C give blank,
   * C, B, A.
   */
  protected void reloadPluginList() {
      lock();
      String[] pluginNames=getPluginViews().getPluginNames();
      pluginCombo.removeAllItems();
      pluginCombo.insertItemAt("",0);
      if (pluginNames!=null) {
        for (int i=0;i<pluginNames.length;i++) {
          pluginCombo.insertItemAt(pluginNames[i],1);
        }
      }
      unlock();
  }



  public void update() {
    if (debug) System.err.println("PluginViewTab : update()");
    savedAttributes=null;
    CSSStyleDeclaration currentDecl=owner.getCurrentDeclaration();
    if (debug) System.err.println("PluginViewTab : update() Current "+currentDecl.getCssText());
    EditableStyleSheet styleSheet=owner.getCSS();

    if (!(styleSheet==null || currentDecl==null)) {
      // The flag is captured before any selection below writes the plugin name, so unload can
      // restore it.
      wasModified=styleSheet.isModified();
      reloadPluginList();

      CSSStyleRule r=(CSSStyleRule)currentDecl.getParentRule();

      // Only rules accepted by owner.isMorphonRule get an active tab; for any other rule the tab
      // is disabled, which selects the blank entry under the lock.
      if (owner.isMorphonRule(r)) {

        setEnabled(true);

        CSS2Property property=CssValueProcessor.getProperty(getName());
        Value v=styleSheet.getAttribute(property,currentDecl);

        if (debug) System.err.println("PluginViewTab : update() property : "+property+" value "+v);

        String value; // The actual value

        if (v!=null && v.getValue()!=null) {
            value = v.getValueAsString();
            if (debug) System.err.println("GOT VALUE "+value);
            // The namespace is stripped before matching, and a name that no plugin has is appended
            // to the combo so it can still be shown.
            String simpleValue=getPluginViews().stripNamespace(value);
            if (!getPluginViews().hasPlugin(simpleValue)) // We introduce a new plugin
                pluginCombo.addItem(simpleValue);
            if (debug) System.err.println("installed plugin: "+simpleValue);
            // This selection runs the combo listener unlocked, which applies the plugin and writes
            // its name back to the sheet.
            pluginCombo.setSelectedItem(simpleValue);
        } else {
            pluginCombo.setSelectedIndex(0); // No selection
        }
        if (debug) System.err.println("end update()");
      } else {
        setEnabled(false);
      }
    }
  }

  /**
   * The blank entry is selected under the lock, so disabling the tab clears the combo without
   * removing any stored properties.
   */
  public void setEnabled(boolean b) {

    lock();
    pluginCombo.setSelectedIndex(0);
    pluginCombo.setEnabled(b);
    customPanel.setEnabled(b);
    unlock();
  }

  public boolean unload() {
    if (debug) System.out.println("PluginViewTab : unload()");
    // With no edits, the modified flag saved in update() (or set by a plugin choice) is restored,
    // so writes made while showing the plugin leave the sheet unmodified. Always returns true.
    if (!hasChanged() && owner.getCSS()!=null) {
      if (debug) System.err.println("SET MODIFIED TO FALSE");
      owner.getCSS().setModified(wasModified);
    } else {
      savePluginAttributes();
    }
    if (debug) System.err.println("PluginViewTab : end Plugin tab unload()");
    return true;
  }



  // Did the values change
  public boolean hasChanged() {
    // Compares only names the panel reports that were also loaded. Each current value is escaped
    // and compared with the saved string, and the first mismatch makes the result true. A name
    // missing from either set counts as unchanged, and with no panel or no set the result is
    // false.
    boolean result=false;
    AttributeSet currentValues=null;

    if (customizePanel!=null) {
        currentValues=customizePanel.getAttributes();
        if (savedAttributes!=null && currentValues!=null) {
            Enumeration e=currentValues.getAttributeNames();
            while (e.hasMoreElements()&&!result) {
                String elementName=(String)e.nextElement();
                boolean found=false;
                Enumeration savedEnum=savedAttributes.getAttributeNames();
                while (savedEnum.hasMoreElements()&&!found) {
                    String attributeName=(String)savedEnum.nextElement();
                    if (attributeName.equals(elementName)) {
                        found=true;
                        String savedValue=(String)savedAttributes.getAttribute(attributeName);
                        String currentValue=(String)currentValues.getAttribute(elementName);
                        if (debug) System.err.println("Compare "+attributeName+" with value "+savedValue+" to "+elementName+" with value "+CssValueProcessor.makeStringEscape(currentValue));
                        if (savedValue.equals(CssValueProcessor.makeStringEscape(currentValue))==false) {
                            result=true;
                        }
                    }
                }
            }
        }
    }

    if (debug) System.err.println("Return with value "+result);
    return result;
  }


  // Extracted method used to store current plugin attributes

  public void savePluginAttributes() {
    // Writes every attribute the panel reports, escaped, into the current declaration. Any
    // exception ends the loop silently, keeping the writes already made.
    try {
        if (debug) System.err.println("Save Plugin ");
        if (customizePanel!=null) {
            AttributeSet attrs=customizePanel.getAttributes();
            if (debug) System.err.println("savePluginAttributes : Values "+attrs);
            if (attrs!=null) {
                Enumeration e=attrs.getAttributeNames();
                while (e.hasMoreElements()) {
                    String elementName=(String)e.nextElement();
                    if (debug) System.err.println("savePluginAttributes : Save "+elementName+" to "+CssValueProcessor.makeStringEscape((String)attrs.getAttribute(elementName)));
                    owner.getCSS().setAttribute(elementName,CssValueProcessor.makeStringEscape((String)attrs.getAttribute(elementName)),owner.getCurrentDeclaration());
                }
            }
        }
    } catch (Exception e) { }
  }

  public void changeLocale() {}

  /**
   * True only when a sheet and a declaration are present and the tab's own property has a value
   * there.
   */
  public boolean isPropertiesDefined() {
    EditableStyleSheet styleSheet=owner.getCSS();
    CSSStyleDeclaration declaration=owner.getCurrentDeclaration();

    if (styleSheet==null || declaration==null) {
      return false;
    }

    return styleSheet.getAttribute(CssValueProcessor.getProperty(getName()), declaration)!=null;
  }


}
