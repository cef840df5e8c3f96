/*
 * Switches the editor view to the decoration keyed "views.deco.tags" through
 * DecoratingAction.applyDecoration.
 */
package com.zalbenix.xmleditor.actions;

import java.awt.event.ActionEvent;

public final class InlineTagsViewAction extends DecoratingAction {
    public InlineTagsViewAction() {
        super("inlinetagsview");
    }

    public void actionPerformed(ActionEvent e) {
        applyDecoration("views.deco.tags");
    }

}
