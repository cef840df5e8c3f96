/*
 * Switches the editor view to the decoration keyed "views.deco.names" through
 * DecoratingAction.applyDecoration.
 */
package com.zalbenix.xmleditor.actions;

import java.awt.event.ActionEvent;

public class BoxedTagsViewAction extends DecoratingAction {
    public BoxedTagsViewAction() {
        super("boxedtagsview");
    }

    public void actionPerformed(ActionEvent e) {
        applyDecoration("views.deco.names");
    }

}
