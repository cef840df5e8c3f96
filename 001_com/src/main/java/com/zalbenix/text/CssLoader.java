/*
 * Loads a style sheet from the location held in a HistoryInfo and returns it as a StyleResolver.
 * Dialog loading calls quiet loading, which calls progress loading, where StyleSheetFactory builds
 * the sheet. Quiet loading turns off interaction on an EntityBroker resolver for the duration and
 * then restores it. Dialog loading then marks the result with type 1 and, when a settings flag is
 * on, shows a confirmation dialog.
 */
package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.css.StyleSheetFactory;
import com.zalbenix.ui.ConfirmDialog;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import org.xml.sax.EntityResolver;

/**
 * Support class for loading css.
 */
public class CssLoader {
    public static StyleResolver loadCssWithDialog(EntityResolver xmlResolver, PropertiesSource settings, ResourcesSource resources, HistoryInfo historyInfo) throws CSSParseException {

        // Goes through the non-interactive path, so an EntityBroker resolver does not prompt while
        // loading; a null result means there was no usable history info.
        StyleResolver css = loadCssQuietly(xmlResolver, historyInfo);

        if (css != null) {
            css.setType(1);
        }

        // The same key is read here as the trigger and is also handed to ConfirmDialog together
        // with the settings source.
        String autoUseFallbackCss = "xmleditor.ini.show.load.fallback.css";
        if (css != null && css.isValid() && (settings.getPropertyAsBoolean(autoUseFallbackCss))) {
            new ConfirmDialog(null, resources.getResourceAsString("show.load.fallback.css.msg"), resources.getResourceAsString("show.load.fallback.css.check.msg"),
                    resources.getResourceAsString("show.load.fallback.css.title"), settings, resources, autoUseFallbackCss).show();
        }
        return css;
    }

    public static StyleResolver loadCssQuietly(EntityResolver xmlResolver, HistoryInfo historyInfo) throws CSSParseException {
        StyleResolver css;
        if (xmlResolver instanceof EntityBroker) {
            EntityBroker impl = (EntityBroker) xmlResolver;

            // load without interaction, then restore the previous mode
            boolean save = impl.isInteractive();
            // The previous mode is saved first, and the finally block restores it even if loading
            // throws, so the shared resolver is not left non-interactive.
            impl.setInteractive(false);
            try {
                css = loadCssWithProgress(xmlResolver, historyInfo, null);
            } finally {
                impl.setInteractive(save);
            }
        } else {
            css = loadCssWithProgress(xmlResolver, historyInfo, null);
        }
        return css;
    }

    public static StyleResolver loadCssWithProgress(EntityResolver xmlResolver, HistoryInfo historyInfo, TaskMonitor monitor) throws CSSParseException {
        try {
            // A null or unset HistoryInfo yields null before the monitor or the factory is
            // touched.
            if (historyInfo == null) {
                return null;
            }
            if (!historyInfo.isSet()) {
                return null;
            }

            NamedCounter task = null;
            if (monitor != null) {
                task = new NamedCounter("Loading CSS file", 3);
                monitor.addTask(task);
                monitor.finishTask(task);
            }
            if (monitor != null) {
                monitor.finishTask(task);
            }
            StyleResolver css = StyleSheetFactory.getInstance().createFromSource(historyInfo, xmlResolver);
            if (monitor != null) {
                monitor.finishTask(task);
            }
            return css;
        } catch (Throwable E) {
            // Every failure, including runtime errors, reaches callers as a CSSParseException that
            // keeps only the original's toString text.
            throw new CSSParseException(E.toString());
        }
    }
}
