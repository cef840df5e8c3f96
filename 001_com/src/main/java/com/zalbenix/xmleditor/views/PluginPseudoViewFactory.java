/*
 * Supplies the view for an element's before or after pseudo content when its CSS names a plugin
 * view. getViewsFor reads the PluginView property at index 4 for after and 2 for before, asks the
 * editor's plugin views to create that view, marks its pseudo type and returns it as the only
 * array entry. It returns null when no plugin view is named or none could be created.
 */
package com.zalbenix.xmleditor.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.PluginView;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.views.ElementViewFinder;
import com.zalbenix.xmleditor.XMLEditor;

import javax.swing.text.View;

public class PluginPseudoViewFactory extends ElementViewFinder {
  public View[] getViewsFor(XmlElement element, boolean isPseudoAfter) {
    Value pluginViewName = (Value)element.getAttributeAt(
      CSS2Properties.PluginView,
      isPseudoAfter ? 4 : 2
    );
    if (pluginViewName != null) {
      String nameString = pluginViewName.getValueAsString();
      PluginView view = (XMLEditor.getInstance().getPluginViews().createPluginView(nameString, element));
      if (view != null) {
        view.setPseudoType(isPseudoAfter ? XMLView.PSEUDO_AFTER : XMLView.PSEUDO_BEFORE);
        return new View[]{view};
      }
    }
    return null;
  }
}
