/*
 * Resolves string keys to localized text and resource URLs through java.util.ResourceBundle,
 * keeping all state in static fields shared by every caller: one default bundle and a Hashtable of
 * bundles keyed by Locale. Bundles are loaded by setDefaultResources and addResources, and are
 * dropped by removeResources. Every lookup then goes through getResourceString, which first tries
 * the bundle registered for the exact Locale and then falls back to the default bundle. The
 * eagerly created singleton returned by getInstance has no state of its own; its instance methods
 * forward to the static lookups so callers typed against ResourcesSource see the same bundles.
 * Until setDefaultResources or addResources succeeds, every lookup returns null.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.share.utils.ResourcesSource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a read only place to store resource string for internationalisation.
 */

public class CssEditorResources implements
					 ResourcesSource 
{ 
   /** a reference to the default locale ressources
    */
	private static ResourceBundle defaultBundle;


    /**
     * debug mode flag
     */
    protected static final boolean DEBUG=false;

    /** ressource bundles indexed by Locale
     */
    private static java.util.Hashtable bundlesByLocale=
	new java.util.Hashtable();

   /** singleton
    */
    private static CssEditorResources instance=
	new CssEditorResources();

    /**
     * id string for the GUI default window title 
     */
    public static final String CSSEDITOR_TITLE="TITLE";
    /**
     * Each constant's value, not its Java name, is the key searched in the bundle,
     * case-sensitively and verbatim. These are compile-time constants, so callers compiled against
     * them carry the literal inline; changing a value needs those callers recompiled too.
     */
    public static final String LICENSE_UNLICENSED="LICENSE_UNLICENSED";
    public static final String LICENSE_OWNER="LICENSE_OWNER";
    public static final String VERSION="VERSION";
    /**
     * Status-bar keys. A bundle that lacks one of them makes getResourceString return null rather
     * than throw, so callers must cope with a null text.
     */
    public static final String STATUSTEXT_CREATED="STATUSTEXT_CREATED";
    public static final String STATUSTEXT_LOADED="STATUSTEXT_LOADED";
    public static final String STATUSTEXT_NOTHING_LOADED=
                                "STATUSTEXT_NOTHING_LOADED";

    /**
     * Keys for the folder labels. Like every key here, their text is taken from the locale bundle
     * first and from the default bundle only when the locale bundle chain lacks the key.
     */
    public static final String FOLDER_TYPE="FOLDER_TYPE";
    public static final String FOLDER_FORMATING="FOLDER_FORMATING";
    public static final String FOLDER_MORPHON="FOLDER_MORPHON";

    /**
     * Title and body keys for the modified and reload message boxes, kept as separate keys so each
     * translation can word the title and the message independently.
     */
    public static final String MODIFIED_BOX_TITLE="MODIFIED_BOX_TITLE";
    public static final String RELOAD_BOX_TITLE="RELOAD_BOX_TITLE";
    public static final String MODIFIED_BOX_TEXT="MODIFIED_BOX_TEXT";
    public static final String RELOAD_BOX_TEXT="RELOAD_BOX_TEXT";
    public static final String FILTER_LABEL="FILTER_LABEL";
    public static final String FILTER_BUTTON="FILTER_BUTTON";
    public static final String NODOC="NODOC";
    public static final String NEW_FILE="NEW_FILE";
    public static final String DUPLICATE="DUPLICATE";
    public static final String COMMENT="COMMENT";
    public static final String NORMAL="NORMAL";

    /**
     * Help-related keys, resolved the same way as the others through getResourceString.
     */
    public static final String HELPID_TITLE="HELPID_TITLE";
    public static final String HELPID_MESSAGE="HELPID_MESSAGE";
    public static final String HELPID_NOTPROPERTY="HELPID_NOTPROPERTY";

    public static final String PREVIEW_TITLE="PREVIEW_TITLE";

    /**
     * If the bundle text under these keys is a resource path, getResource can turn it into a URL
     * resolved by Class.getResource relative to this class's package or, with a leading slash,
     * from the classpath root.
     */
    public static final String UNDO_ICON_LOCATION="UNDO_ICON_LOCATION";
    public static final String REDO_ICON_LOCATION="REDO_ICON_LOCATION";
    public static final String CUT_ICON_LOCATION="CUT_ICON_LOCATION";
    public static final String COPY_ICON_LOCATION="COPY_ICON_LOCATION";
    public static final String PASTE_ICON_LOCATION="PASTE_ICON_LOCATION";

    /**
     * General dialog and chooser keys. Their value strings equal their constant names, so the
     * bundle entries use these same upper-case names.
     */
    public static final String LOADING="LOADING";
    public static final String REGENERATE="REGENERATE";
    public static final String CHOOSE="CHOOSE";
    public static final String FILECHOOSER_URI_BUTTON="FILECHOOSER_URI_BUTTON";
    public static final String FILECHOOSER_URI_TITLE="FILECHOOSER_URI_TITLE";
    public static final String IMAGE_CHOOSER_BUTTON="IMAGE_CHOOSER_BUTTON";
    public static final String IMAGE_CHOOSER_TITLE="IMAGE_CHOOSER_TITLE";
    public static final String CSSEDITOR_IASP_MESSAGE="CSSEDITOR_IASP_MESSAGE";
    public static final String CSSEDITOR_IASP_QUESTION="CSSEDITOR_IASP_QUESTION";
    public static final String CSS_CONTAINS_ERROR="CSS_CONTAINS_ERROR";
    public static final String CSS_WARNING="CSS_WARNING";
    public static final String SHOW_PARSER_ERROR_DIALOG_TITLE="SHOW_PARSER_ERROR_DIALOG_TITLE";
    public static final String INVALID_RULE="INVALID_RULE";
    public static final String INVALID_RULE_DIALOG="INVALID_RULE_DIALOG";
    /**
     * HELPSET_LOCATION holds a key whose text can likewise be passed through getResource to obtain
     * a URL instead of display text.
     */
    public static final String HELPSET_LOCATION="HELPSET_LOCATION";
    public static final String GENERIC_OK="GENERIC_OK";
    public static final String GENERIC_CANCEL="GENERIC_CANCEL";
    public static final String PREVIEW="PREVIEW";
    public static final String WITHOUT_MEDIA="WITHOUT_MEDIA";
    public static final String CSS_PARSER_WARNING_NEXT="CSS_PARSER_WARNING_NEXT";
    public static final String CSSEDITOR_LINK_OK="CSSEDITOR_LINK_OK";
    public static final String CSSEDITOR_LINK_OK_TITLE="CSSEDITOR_LINK_OK_TITLE";
    public static final String CSSEDITOR_LINK_FAIL="CSSEDITOR_LINK_FAIL";
    public static final String CSSEDITOR_LINK_FAIL_TITLE="preferences.show.parser.warning.title";
    /**
     * Keys for the link dialog's labels, buttons and messages about media entries.
     */
    public static final String LINK_DIALOG_TITLE="LINK_DIALOG_TITLE";
    public static final String LINK_DIALOG_FILE_LABEL="LINK_DIALOG_FILE_LABEL";
    public static final String LINK_DIALOG_FILE_BTT="LINK_DIALOG_FILE_BTT";
    public static final String LINK_DIALOG_MEDIA_LABEL="LINK_DIALOG_MEDIA_LABEL";
    public static final String LINK_DIALOG_MEDIA_ADD_BTT="LINK_DIALOG_MEDIA_ADD_BTT";
    public static final String LINK_DIALOG_MEDIA_DEL_BTT="LINK_DIALOG_MEDIA_DEL_BTT";
    public static final String LINK_DIALOG_EMBED_CHECK="LINK_DIALOG_EMBED_CHECK";
    public static final String LINK_DIALOG_REMSTYLE_CHECK="LINK_DIALOG_REMSTYLE_CHECK";
    public static final String LINK_DIALOG_MSG_MEDIA_ADD="LINK_DIALOG_MSG_MEDIA_ADD";
    public static final String LINK_DIALOG_TITLE_MEDIA_ADD="LINK_DIALOG_TITLE_MEDIA_ADD";
    public static final String LINK_DIALOG_NO_MEDIA_MSG="LINK_DIALOG_NO_MEDIA_MSG";
    public static final String LINK_DIALOG_NO_MEDIA_TITLE="LINK_DIALOG_NO_MEDIA_TITLE";
    public static final String LINK_DIALOG_NO_MEDIA="LINK_DIALOG_NO_MEDIA";
    /**
     * Keys for the at-rule dialog and for the errors shown when adding media, charset or other
     * at-rules.
     */
    public static final String AT_DIALOG_TITLE="AT_DIALOG_TITLE";
    public static final String AT_DIALOG_CHARSET="AT_DIALOG_CHARSET";
    public static final String AT_DIALOG_FONTFACE="AT_DIALOG_FONTFACE";
    public static final String AT_DIALOG_PAGE="AT_DIALOG_PAGE";
    public static final String AT_DIALOG_MEDIA="AT_DIALOG_MEDIA";
    public static final String ADD_ERROR_TITLE="ADD_ERROR_TITLE";
    public static final String ADD_MEDIA_ERROR="ADD_MEDIA_ERROR";
    public static final String ADD_CHARSET_ERROR="ADD_CHARSET_ERROR";
    public static final String ADD_ATRULE_ERROR="ADD_ATRULE_ERROR";
    public static final String REMOVE_MEDIA_CONFIRM="REMOVE_MEDIA_CONFIRM";
    public static final String REMOVE_MEDIA_CONFIRM_TITLE="REMOVE_MEDIA_CONFIRM_TITLE";
    public static final String SOURCE_DIALOG_TITLE="SOURCE_DIALOG_TITLE";
    /**
     * Keys for value choices and source-view labels, still plain lookups with no formatting
     * applied by this class.
     */
    public static final String VALUE_INHERIT="VALUE_INHERIT";
    public static final String VALUE_NONE="VALUE_NONE";
    public static final String TFC_CHOOSE_FG="TFC_CHOOSE_FG";
    public static final String SOURCE_SELECTOR_LABEL="SOURCE_SELECTOR_LABEL";
    public static final String SOURCE_CONTENT_LABEL="SOURCE_CONTENT_LABEL";
    public static final String SOURCE_MORPHON_LABEL="SOURCE_MORPHON_LABEL";

    /**
     * id string for the properties summary labels and buttons
     */
    public static final String SUMMARY_PROPERTIES_LABEL=
	"SUMMARY_PROPERTIES_LABEL";
    /**
     * Keys for the properties summary. They are only looked up here; any placeholder inside the
     * translated text is left for the caller to fill in.
     */
    public static final String SUMMARY_IMPORTANT=
	"SUMMARY_IMPORTANT";
    public static final String SUMMARY_PROPERTIES_NAME=
        "SUMMARY_PROPERTIES_NAME";
    public static final String SUMMARY_PROPERTIES_VALUE=
        "SUMMARY_PROPERTIES_VALUE";
    public static final String SUMMARY_DEL_BTT="SUMMARY_DEL_BTT";
    public static final String SUMMARY_EDIT_BTT="SUMMARY_EDIT_BTT";
    public static final String SUMMARY_ADD_BTT="SUMMARY_ADD_BTT";
    public static final String SUMMARY_PROPERTIES_COMMENT=
        "SUMMARY_PROPERTIES_COMMENT";

    /**
     * id string for content property dialog
     */

    public static final String CONTENT_LABEL="CONTENT_LABEL";
    /**
     * Keys for the content property dialog: buttons, the questions asked for strings, attributes,
     * counters and functions, and the error messages shown on save.
     */
    public static final String CONTENT_ADD_LABEL="CONTENT_ADD_LABEL";
    public static final String CONTENT_ADD_BTT="CONTENT_ADD_BTT";
    public static final String CONTENT_DEL_BTT="CONTENT_DEL_BTT";
    public static final String CONTENT_STRING_BTT="CONTENT_STRING_BTT";
    public static final String CONTENT_URI_BTT="CONTENT_URI_BTT";
    public static final String CONTENT_QUOTES_BTT="CONTENT_QUOTES_BTT";
    public static final String CONTENT_COUNTER_BTT="CONTENT_COUNTER_BTT";
    public static final String CONTENT_COUNTER_ASK="CONTENT_COUNTER_ASK";
    public static final String CONTENT_COUNTER_TITLE="CONTENT_COUNTER_TITLE";
    public static final String CONTENT_ATTR_BTT="CONTENT_ATTR_BTT";
    public static final String CONTENT_FUNCTION_BTT="CONTENT_FUNCTION_BTT";
    public static final String CONTENT_OPEN_QUOTE_BTT="CONTENT_OPEN_QUOTE_BTT";
    public static final String CONTENT_CLOSE_QUOTE_BTT="CONTENT_CLOSE_QUOTE_BTT";
    public static final String CONTENT_NO_OPEN_QUOTE_BTT="CONTENT_NO_OPEN_QUOTE_BTT";
    public static final String CONTENT_QUOTE_LABEL="CONTENT_QUOTE_LABEL";
    public static final String CONTENT_NO_CLOSE_QUOTE_BTT="CONTENT_NO_CLOSE_QUOTE_BTT";
    public static final String CONTENT_STRING_ASK="CONTENT_STRING_ASK";
    public static final String CONTENT_IDENTIFIER_LABEL="CONTENT_IDENTIFIER_LABEL";
    public static final String CONTENT_LISTTYPE_LABEL="CONTENT_LISTTYPE_LABEL";
    public static final String CONTENT_SEPARATOR_LABEL="CONTENT_SEPARATOR_LABEL";
    public static final String CONTENT_GENERATECOUNTER_LABEL="CONTENT_GENERATECOUNTER_LABEL";
    public static final String CONTENT_STRING_TITLE="CONTENT_STRING_TITLE";
    public static final String CONTENT_ATTR_ASK="CONTENT_ATTR_ASK";
    public static final String CONTENT_ATTR_TITLE="CONTENT_ATTR_TITLE";
    public static final String CONTENT_ERROR_SAVE="CONTENT_ERROR_SAVE";
    public static final String CONTENT_ERROR_TITLE="CONTENT_ERROR_TITLE";
    public static final String CONTENT_MODIFY="CONTENT_MODIFY";
    public static final String CONTENT_PREVIEW="CONTENT_PREVIEW";
    public static final String CONTENT_FUNCTION_NAME="CONTENT_FUNCTION_NAME";
    public static final String CONTENT_FUNCTION_PARAMETER="CONTENT_FUNCTION_PARAMETER";
    public static final String CONTENT_FUNCTION_ASK="CONTENT_FUNCTION_ASK";
    public static final String CONTENT_FUNCTION_TITLE="CONTENT_FUNCTION_TITLE";

    /**
     * id string for the empty and icon panel labels
     */
    public static final String EMPTY_AVAIL_LABEL=
	"EMPTY_AVAIL_LABEL";
    /**
     * Keys for the empty and icon panels, split across two source lines but still single literal
     * keys.
     */
    public static final String EMPTY_SELECT_LABEL=
	"EMPTY_SELECT_LABEL";
    public static final String EMPTY_ICON_LABEL=
	"EMPTY_ICON_LABEL";
    public static final String EMPTY_ICON_BUTTON=
	"EMPTY_ICON_BUTTON";

    /**
     * id string for morphon tree constants
     */
    public static final String MORPHON_SPECIAL=
	"MORPHON_SPECIAL";
    /**
     * Keys for the morphon tree constants.
     */
    public static final String MORPHON_FOLLOW=
	"MORPHON_FOLLOW";
    public static final String MORPHON_DESCRIPTION=
	"MORPHON_DESCRIPTION";

    /**
     * id string for plugin panel labels and dialogs messages
     */
    public static final String PLUGIN_EDIT_LIST=
	"PLUGIN_EDIT_LIST";
    /**
     * Keys for plugin panel messages shown when nothing is selected or no information is
     * available.
     */
    public static final String PLUGIN_NO_SELECTION=
	"PLUGIN_NO_SELECTION";
    public static final String PLUGIN_NO_CUSTOMIZATION=
	"PLUGIN_NO_CUSTOMIZATION";
    public static final String PLUGIN_NO_INFO=
	"PLUGIN_NO_INFO";

    /**
     * Keys for the language selection dialog. Changing the language at run time means registering
     * or removing bundles here, not changing these keys.
     */
    public static final String SELECTLANGUAGE_OK=
	"SELECTLANGUAGE_OK";
    public static final String SELECTLANGUAGE_CANCEL=
	"SELECTLANGUAGE_CANCEL";
    public static final String SELECTLANGUAGE="SELECTLANGUAGE";
    /**
     * id string for the rule dialog messages
     */
    public static final String RULE_DIALOG_MOVEDOWN=
	"RULE_DIALOG_MOVEDOWN";
    /**
     * Keys for the rule dialog: moving entries up and down, switching between the expert and
     * simple views, adding, removing or modifying elements, and choosing the separator.
     */
    public static final String RULE_DIALOG_MOVEUP=
	"RULE_DIALOG_MOVEUP";
    public static final String RULE_DIALOG_SWITCH_BUTTON_EXPERT=
	"RULE_DIALOG_SWITCH_BUTTON_EXPERT";
    public static final String RULE_DIALOG_SWITCH_BUTTON_SIMPLE=
	"RULE_DIALOG_SWITCH_BUTTON_SIMPLE";
    public static final String RULE_DIALOG_TITLE=
	"RULE_DIALOG_TITLE";
    public static final String RULE_DIALOG_SIMPLE=
	"RULE_DIALOG_SIMPLE";
    public static final String RULE_DIALOG_ADDELEM=
	"RULE_DIALOG_ADDELEM";
    public static final String RULE_DIALOG_REMOVEELEM=
	"RULE_DIALOG_REMOVEELEM";
    public static final String RULE_DIALOG_MODIFYELEM=
	"RULE_DIALOG_MODIFYELEM";
    public static final String RULE_DIALOG_SEPARATOR=
	"RULE_DIALOG_SEPARATOR";
    public static final String RULE_DIALOG_SEPARATOR_INDIRECT=
	"RULE_DIALOG_SEPARATOR_INDIRECT";
    public static final String RULE_DIALOG_SEPARATOR_DIRECT=
	"RULE_DIALOG_SEPARATOR_DIRECT";
    public static final String RULE_DIALOG_SEPARATOR_SIBLING=
	"RULE_DIALOG_SEPARATOR_SIBLING";
    public static final String RULE_DIALOG_SEPARATOR_NEWRULE=
	"RULE_DIALOG_SEPARATOR_NEWRULE";
    /**
     * Keys for the pseudo-element choices in the rule dialog, one for each choice plus one for
     * none.
     */
    public static final String RULE_DIALOG_PSEUDOELEMENT=
	"RULE_DIALOG_PSEUDOELEMENT";
    public static final String RULE_DIALOG_PSEUDOELEMENT_NONE=
        "RULE_DIALOG_PSEUDOELEMENT_NONE";
    public static final String RULE_DIALOG_PSEUDOELEMENT_BEFORE=
        "RULE_DIALOG_PSEUDOELEMENT_BEFORE";
    public static final String RULE_DIALOG_PSEUDOELEMENT_AFTER=
        "RULE_DIALOG_PSEUDOELEMENT_AFTER";
    public static final String RULE_DIALOG_PSEUDOELEMENT_FIRSTLINE=
        "RULE_DIALOG_PSEUDOELEMENT_FIRSTLINE";
    public static final String RULE_DIALOG_PSEUDOELEMENT_FIRSTLETTER=
        "RULE_DIALOG_PSEUDOELEMENT_FIRSTLETTER";
    /**
     * Keys for the simple-selector, rule and media labels in the rule dialog, followed by a
     * separate key used when no media is set.
     */
    public static final String RULE_DIALOG_SIMPLELABEL=
	"RULE_DIALOG_SIMPLELABEL";
    public static final String RULE_DIALOG_RULELABEL=
	"RULE_DIALOG_RULELABEL";
    public static final String RULE_DIALOG_MEDIALABEL=
	"RULE_DIALOG_MEDIALABEL";


    public static final String RULE_DIALOG_NOMEDIA=
	"RULE_DIALOG_NOMEDIA";


    /**
     * id string for the add simple selector dialog messages
     */
    public static final String ADD_SIMPLE_TITLE=
	"ADD_SIMPLE_TITLE";
    /**
     * Keys for the add/modify simple selector dialog, including its namespace choices and error
     * messages.
     */
    public static final String ADD_SIMPLE_ELEM_LABEL=
	"ADD_SIMPLE_ELEM_LABEL";
    public static final String ADD_SIMPLE_ADD_BTT=
	"ADD_SIMPLE_ADD_BTT";
    public static final String ADD_SIMPLE_ERROR=
	"ADD_SIMPLE_ERROR";
    public static final String ADD_SIMPLE_ERROR_TITLE=
	"ADD_SIMPLE_ERROR_TITLE";
    public static final String MODIFY_SIMPLE_TITLE=
	"MODIFY_SIMPLE_TITLE";
    public static final String ADD_SIMPLE_DEFAULT_NAMESPACE=
	"ADD_SIMPLE_DEFAULT_NAMESPACE";
    public static final String ADD_SIMPLE_ALL_ELEMENT=
	"ADD_SIMPLE_ALL_ELEMENT";
    public static final String ADD_SIMPLE_ELEMENT_WITH_NO_NAMESPACE=
	"ADD_SIMPLE_ELEMENT_WITH_NO_NAMESPACE";
    public static final String ADD_SIMPLE_NAMESPACE=
	"ADD_SIMPLE_NAMESPACE";

    /**
     * id string for the more dialog messages
     */
    public static final String MORE_DIALOG_TITLE=
	"MORE_DIALOG_TITLE";
    /**
     * Keys for the more dialog: one for each pseudo-class choice, plus the attribute
     * add/modify/delete actions and their error texts.
     */
    public static final String MORE_DIALOG_PSEUDOCLASS=
	"MORE_DIALOG_PSEUDOCLASS";
    public static final String MORE_DIALOG_PSEUDOCLASS_FIRSTCHILD=
	"MORE_DIALOG_PSEUDOCLASS_FIRSTCHILD";
    public static final String MORE_DIALOG_PSEUDOCLASS_ACTIVE=
	"MORE_DIALOG_PSEUDOCLASS_ACTIVE";
    public static final String MORE_DIALOG_PSEUDOCLASS_LINK=
	"MORE_DIALOG_PSEUDOCLASS_LINK";
    public static final String MORE_DIALOG_PSEUDOCLASS_HOVER=
	"MORE_DIALOG_PSEUDOCLASS_HOVER";
    public static final String MORE_DIALOG_PSEUDOCLASS_VISITED=
	"MORE_DIALOG_PSEUDOCLASS_VISITED";
    public static final String MORE_DIALOG_PSEUDOCLASS_FOCUS=
	"MORE_DIALOG_PSEUDOCLASS_FOCUS";
    public static final String MORE_DIALOG_PSEUDOCLASS_LANG=
	"MORE_DIALOG_PSEUDOCLASS_LANG";
    public static final String MORE_DIALOG_PSEUDOCLASS_ID=
	"MORE_DIALOG_PSEUDOCLASS_ID";
    public static final String MORE_DIALOG_ATTRIBUTE=
	"MORE_DIALOG_ATTRIBUTE";
    public static final String MORE_DIALOG_ATTRIBUTE_ADD=
	"MORE_DIALOG_ATTRIBUTE_ADD";
    public static final String MORE_DIALOG_ATTRIBUTE_MODIFY=
	"MORE_DIALOG_ATTRIBUTE_MODIFY";
    public static final String MORE_DIALOG_ATTRIBUTE_DEL=
	"MORE_DIALOG_ATTRIBUTE_DEL";
    public static final String MORE_DIALOG_ATTRIBUTE_TITLE=
	"MORE_DIALOG_ATTRIBUTE_TITLE";
    public static final String MORE_DIALOG_ATTRIBUTE_ATTR=
	"MORE_DIALOG_ATTRIBUTE_ATTR";
    public static final String MORE_DIALOG_ATTRIBUTE_CLASS=
	"MORE_DIALOG_ATTRIBUTE_CLASS";
    public static final String MORE_DIALOG_CLOSE=
	"MORE_DIALOG_CLOSE";
    public static final String MORE_DIALOG_ATTR_PB_MESSAGE=
	"MORE_DIALOG_ATTR_PB_MESSAGE";
    public static final String MORE_DIALOG_ATTR_PB_TITLE=
	"MORE_DIALOG_ATTR_PB_TITLE";

    /**
     * id string for the plugin dialog messages
     */
    public static final String PLUGIN_ADD_BUTTON=
	"PLUGIN_ADD_BUTTON";
    /**
     * Keys for the plugin dialog, arranged as button, question and title for each of the add,
     * delete and edit actions.
     */
    public static final String PLUGIN_ADD_QUESTION=
	"PLUGIN_ADD_QUESTION";
    public static final String PLUGIN_ADD_TITLE=
	"PLUGIN_ADD_TITLE";
    public static final String PLUGIN_BAD_MESSAGE=
	"PLUGIN_BAD_MESSAGE";
    public static final String PLUGIN_BAD_TITLE=
	"PLUGIN_BAD_TITLE";
    public static final String PLUGIN_BORDER_LABEL=
	"PLUGIN_BORDER_LABEL";
    public static final String PLUGIN_CANCEL_BUTTON=
	"PLUGIN_CANCEL_BUTTON";
    public static final String PLUGIN_DEL_BUTTON=
	"PLUGIN_DEL_BUTTON";
    public static final String PLUGIN_DEL_QUESTION=
	"PLUGIN_DEL_QUESTION";
    public static final String PLUGIN_DEL_TITLE=
	"PLUGIN_DEL_TITLE";
    public static final String PLUGIN_EDIT_BUTTON=
	"PLUGIN_EDIT_BUTTON";
    public static final String PLUGIN_EDIT_QUESTION=
	"PLUGIN_EDIT_QUESTION";
    public static final String PLUGIN_EDIT_TITLE=
	"PLUGIN_EDIT_TITLE";
    public static final String PLUGIN_OK_BUTTON=
	"PLUGIN_OK_BUTTON";
    public static final String PLUGIN_DIALOG_TITLE=
	"PLUGIN_DIALOG_TITLE";


    /**
     * id string for the URI dialog strings
     */
    public static final String URI_DIALOG_CANCEL=
	"URI_DIALOG_CANCEL";
    /**
     * Keys for the URI dialog and its error message.
     */
    public static final String URI_DIALOG_FILE=
	"URI_DIALOG_FILE";
    public static final String URI_DIALOG_OK=
	"URI_DIALOG_OK";
    public static final String URI_DIALOG_TITLE=
	"URI_DIALOG_TITLE";
    public static final String URI_ERROR=
	"URI_ERROR";
    public static final String URI_ERROR_TITLE=
	"URI_ERROR_TITLE";
    public static final String URI_NOTATION=
	"URI_NOTATION";
    public static final String URI_NAMESPACE=
	"URI_NAMESPACE";


    /**
     * id string for the new namespace dialog title
     */
    public static final String NEW_NAMESPACE_DIALOG_TITLE=
	"NEW_NAMESPACE_DIALOG_TITLE";


    /**
     * id string for the font family property panel
     */
    public static final String FONT_FAMILY_SELECTED=
	"FONT_FAMILY_SELECTED";
    /**
     * Keys for the font family panel, including the sample text shown beside the font list.
     */
    public static final String FONT_FAMILY_ADD=
	"FONT_FAMILY_ADD";
    public static final String FONT_FAMILY_REMOVE=
	"FONT_FAMILY_REMOVE";
    public static final String FONT_FAMILY_NEW=
	"FONT_FAMILY_NEW";
    public static final String FONT_FAMILY_CUSTOM=
	"FONT_FAMILY_CUSTOM";
    public static final String FONT_FAMILY_ADD_TITLE=
	"FONT_FAMILY_ADD_TITLE";
    public static final String FONT_FAMILY_MODIFY_TITLE=
	"FONT_FAMILY_MODIFY_TITLE";
    public static final String FONT_FAMILY_ADD_LABEL=
	"FONT_FAMILY_ADD_LABEL";
    public static final String FONT_FAMILY_ADD_BTT=
	"FONT_FAMILY_ADD_BTT";
    public static final String FONT_FAMILY_EXAMPLE_LABEL=
	"FONT_FAMILY_EXAMPLE_LABEL";
    public static final String FONT_FAMILY_EXAMPLE=
	"FONT_FAMILY_EXAMPLE";

    /**
     * id string for the voice family property panel
     */
    public static final String VOICE_FAMILY_AVAIL=
	"VOICE_FAMILY_AVAIL";
    /**
     * Keys for the voice family panel, laid out like the font family keys so that the two panels
     * use parallel texts.
     */
    public static final String VOICE_FAMILY_SELECTED=
	"VOICE_FAMILY_SELECTED";
    public static final String VOICE_FAMILY_ADD=
	"VOICE_FAMILY_ADD";
    public static final String VOICE_FAMILY_REMOVE=
	"VOICE_FAMILY_REMOVE";
    public static final String VOICE_FAMILY_NEW=
	"VOICE_FAMILY_NEW";
    public static final String VOICE_FAMILY_CUSTOM=
	"VOICE_FAMILY_CUSTOM";
    public static final String VOICE_FAMILY_ADD_TITLE=
	"VOICE_FAMILY_ADD_TITLE";
    public static final String VOICE_FAMILY_MODIFY_TITLE=
	"VOICE_FAMILY_MODIFY_TITLE";
    public static final String VOICE_FAMILY_ADD_LABEL=
	"VOICE_FAMILY_ADD_LABEL";
    public static final String VOICE_FAMILY_ADD_BTT=
	"VOICE_FAMILY_ADD_BTT";

    /**
     * id string for the counter property panel
     */

    public static final String COUNTER_AVAIL=
        "COUNTER_AVAIL";
    /**
     * Keys for the counter property panel.
     */
    public static final String COUNTER_SELECTED=
        "COUNTER_SELECTED";
    public static final String COUNTER_ADD=
        "COUNTER_ADD";
    public static final String COUNTER_REMOVE=
        "COUNTER_REMOVE";
    public static final String COUNTER_NEW=
        "COUNTER_NEW";
    public static final String COUNTER_CUSTOM=
        "COUNTER_CUSTOM";
    public static final String COUNTER_ADD_TITLE=
        "COUNTER_ADD_TITLE";
    public static final String COUNTER_MODIFY_TITLE=
        "COUNTER_MODIFY_TITLE";
    public static final String COUNTER_ADD_LABEL=
        "COUNTER_LABEL";
    public static final String COUNTER_ADD_BTT=
        "COUNTER_ADD_BTT";
    /**
     * id string for the quotes property panel
     */
    public static final String QUOTES_AVAIL=
        "QUOTES_AVAIL";
    /**
     * Keys for the quotes property panel; CUSTOM1 and CUSTOM2 are separate keys, so a bundle needs
     * an entry for each of them.
     */
    public static final String QUOTES_SELECTED=
        "QUOTES_SELECTED";
    public static final String QUOTES_ADD=
        "QUOTES_ADD";
    public static final String QUOTES_REMOVE=
        "QUOTES_REMOVE";
    public static final String QUOTES_NEW=
        "QUOTES_NEW";
    public static final String QUOTES_CUSTOM1=
        "QUOTES_CUSTOM1";
    public static final String QUOTES_CUSTOM2=
        "QUOTES_CUSTOM2";
    /**
     * id string for selector errors
     */
    public static final String INCORECT_SELECTOR=
	"INCORECT_SELECTOR";
    /**
     * Keys for selector error messages. The value spelling is the key itself, so the bundle entry
     * must be spelled the same way.
     */
    public static final String SELECTOR_ERROR=
	"SELECTOR_ERROR";

    /**
     * id string for the user preferences dialog box
     */
    public static final String PREFERENCES_CATALOGSTABTITLE=
	"PREFERENCES_CATALOGSTABTITLE";
    /**
     * Keys for the tab titles and color settings in the preferences dialog.
     */
    public static final String PREFERENCES_COLORTABTITLE=
	"PREFERENCES_COLORTABTITLE";
    public static final String PREFERENCES_COLOR_TITLE=
	"PREFERENCES_COLOR_TITLE";
    public static final String PREFERENCES_PARSERTABTITLE=
	"PREFERENCES_PARSERTABTITLE";
    public static final String PREFERENCES_COLOR_SELECTION=
	"PREFERENCES_COLOR_SELECTION";
    public static final String PREFERENCES_COLOR_SELECTION_TEXT=
	"PREFERENCES_COLOR_SELECTION_TEXT";
    public static final String PREFERENCES_COLOR_NO_SELECTION_TEXT=
	"PREFERENCES_COLOR_NO_SELECTION_TEXT";
    public static final String PREFERENCES_COLOR_PANEL_CONTAINER=
	"PREFERENCES_COLOR_PANEL_CONTAINER";
    public static final String PREFERENCES_COLOR_PANEL_NOPROP=
	"PREFERENCES_COLOR_PANEL_NOPROP";
    public static final String PREFERENCES_COLOR_PANEL_PROP=
	"PREFERENCES_COLOR_PANEL_PROP";
    public static final String PREFERENCES_COLOR_NOT_SUPPORTED=
	"PREFERENCES_COLOR_NOT_SUPPORTED";
    public static final String PREFERENCES_GENERAL=
	"PREFERENCES_GENERAL";
    public static final String PREFERENCES_WINDOWS_REGISTRY=
	"PREFERENCES_WINDOWS_REGISTRY";
    /**
     * Here the values differ from the constant names: the bundle must define entries named by the
     * string values, such as PREFERENCES_DO_BACKUP_LABEL, and not by the shorter Java names.
     */
    public static final String PREF_DO_BACKUP_LABEL=
	"PREFERENCES_DO_BACKUP_LABEL";
    public static final String PREF_EXT_BACKUP_LABEL=
	"PREFERENCES_EXT_BACKUP_LABEL";

    /**
     * id string for importdialog box
     */
    public static final String IMPORT_DIALOG_TITLE=
	"IMPORT_DIALOG_TITLE";
    /**
     * Keys for the import dialog actions.
     */
    public static final String IMPORT_NEW=
	"IMPORT_NEW";
    public static final String IMPORT_DELETE=
	"IMPORT_DELETE";
    public static final String IMPORT_MODIFY=
	"IMPORT_MODIFY";
    public static final String IMPORT_OPEN=
	"IMPORT_OPEN";

    /**
     * id string for directory dialog box
     */
    public static final String DIRECTORY_DIALOG_TITLE=
	"DIRECTORY_DIALOG_TITLE";
    /**
     * Keys for the directory dialog, including the recursive option.
     */
    public static final String DIRECTORY_CHANGE_DIRECTORY=
	"DIRECTORY_CHANGE_DIRECTORY";
    public static final String DIRECTORY_REFRESH_DIRECTORY=
	"DIRECTORY_REFRESH_DIRECTORY";
    public static final String DIRECTORY_RECURSIVE=
	"DIRECTORY_RECURSIVE";

    /**
     * id string for namespace dialog box
     */
    public static final String NAMESPACE_DIALOG_TITLE=
	"NAMESPACE_DIALOG_TITLE";
    /**
     * Keys for the namespace dialog actions.
     */
    public static final String NAMESPACE_NEW=
	"NAMESPACE_NEW";
    public static final String NAMESPACE_DELETE=
	"NAMESPACE_DELETE";
    public static final String NAMESPACE_MODIFY=
	"NAMESPACE_MODIFY";

    /**
     * id string for the input comment frame box
     */
    public static final String INPUT_COMMENT_TITLE=
	"INPUT_COMMENT_TITLE";

    /*
     * id strings for the plugin dialogs
     */
    public static final String PREFERENCES_PLUGINS_LOCKED_MESSAGE=
	"preferences.plugins.locked.message";

    /*
     *	id strings for the list plugins dialog
     */
    public static final String LISTPLUGINS_TITLE=
	"listplugins.title";
    /**
     * Dotted lower-case keys. ResourceBundle treats dots as ordinary key characters, so these are
     * flat names with no nesting.
     */
    public static final String LISTPLUGINS_DESCRIPTION=
	"listplugins.description";
    public static final String LISTPLUGINS_LIST=
	"listplugins.list";

    /**
     * id strings for the plugin directories preferences
     */
    public static final String PREFERENCES_PLUGINDIRSTABTITLE=
	"preferences.plugindirstabtitle";
    /**
     * Keys for the plugin directories tab, arranged as button, title and question for each of the
     * add, edit and delete actions.
     */
    public static final String PREFERENCES_PLUGINDIRSBORDERLABEL=
	"preferences.plugindirsborderlabel";
    public static final String PREFERENCES_ADDPLUGINDIRSBUTTON=
	"preferences.addplugindirsbutton";
    public static final String PREFERENCES_ADDPLUGINDIRSTITLE=
	"preferences.addplugindirstitle";
    public static final String PREFERENCES_ADDPLUGINDIRSQUESTION=
	"preferences.addplugindirsquestion";
    public static final String PREFERENCES_EDITPLUGINDIRSBUTTON=
	"preferences.editplugindirsbutton";
    public static final String PREFERENCES_EDITPLUGINDIRSTITLE=
	"preferences.editplugindirstitle";
    public static final String PREFERENCES_EDITPLUGINDIRSQUESTION=
	"preferences.editplugindirsquestion";
    public static final String PREFERENCES_DELPLUGINDIRSBUTTON=
	"preferences.delplugindirsbutton";
    public static final String PREFERENCES_DELPLUGINDIRSTITLE=
	"preferences.delplugindirstitle";
    public static final String PREFERENCES_DELPLUGINDIRSQUESTION=
	"preferences.delplugindirsquestion";
    public static final String PREFERENCES_LISTBUTTON_LABEL=
	"preferences.plugins.listbutton.label";
    public static final String PREFERENCES_REFRESHBUTTON_LABEL=
	"preferences.plugins.refreshbutton.label";

    /**
     * Keys for the generic save error message and its title.
     */
    public static final String GENERIC_SAVE_ERR="GENERIC_SAVE_ERR";
    public static final String GENERIC_SAVE_ERR_TITLE="GENERIC_SAVE_ERR_TITLE";



    /**
     * id string for dialogs with a set of per side value buttons
     */
    public static final String GENERIC_BTT_SET=
	"GENERIC_BTT_SET";
    /**
     * Keys for the per-side dialogs for border style, color and width, margin and padding, which
     * share the side labels that follow.
     */
    public static final String BORDERSTYLE_DIAG_TITLE=
	"BORDERSTYLE_DIAG_TITLE";
    public static final String BORDERCOLOR_DIAG_TITLE=
	"BORDERCOLOR_DIAG_TITLE";
    public static final String BORDERWIDTH_DIAG_TITLE=
	"BORDERWIDTH_DIAG_TITLE";
    public static final String MARGIN_DIAG_TITLE=
	"MARGIN_DIAG_TITLE";
    public static final String PADDING_DIAG_TITLE=
	"PADDING_DIAG_TITLE";
    /**
     * Side labels reused by every per-side dialog above, so one translation covers all of them.
     */
    public static final String GENERIC_TOP="GENERIC_TOP";
    public static final String GENERIC_RIGHT="GENERIC_RIGHT";
    public static final String GENERIC_BOTTOM="GENERIC_BOTTOM";
    public static final String GENERIC_LEFT="GENERIC_LEFT";

    /**
     * Keys for the end-of-line choices in the preferences: platform, DOS, Unix and Mac, plus the
     * label for the group.
     */
    public static final String PREFERENCES_ENDOFLINETYPE_PLATFORM=  "preferences.endoflinetype.platform";
    public static final String PREFERENCES_ENDOFLINETYPE_DOS=  "preferences.endoflinetype.dos";
    public static final String PREFERENCES_ENDOFLINETYPE_UNIX=  "preferences.endoflinetype.unix";
    public static final String PREFERENCES_ENDOFLINETYPE_MAC=  "preferences.endoflinetype.mac";
    public static final String PREFERENCES_ENDOFLINE_LABEL="preferences.endoflinetype.label";

    /**
     * Keys for the find dialog's buttons, labels and options.
     */
    public static final String FIND_DIALOG_TITLE=  "find.dialog.title";
    public static final String FIND_DIALOG_FIND_BTT=  "find.dialog.find.btt";
    public static final String FIND_DIALOG_CLOSE_BTT=  "find.dialog.close.btt";
    public static final String FIND_DIALOG_SHOW_BTT=  "find.dialog.show.btt";
    public static final String FIND_DIALOG_FIND_LABEL=  "find.dialog.find.label";
    public static final String FIND_DIALOG_RESULT_LABEL=  "find.dialog.result.label";
    public static final String FIND_DIALOG_CASE_CHECK=  "find.dialog.case.check";
    public static final String FIND_DIALOG_LOOK_PROP=  "find.dialog.look.prop";


    // tooltips of the list panel

    public static final String JLIST_PANEL_UP=  "jlist.panel.tooltip.up";
    /**
     * Tooltip keys for the list panel's move, add, delete and modify buttons.
     */
    public static final String JLIST_PANEL_DOWN=  "jlist.panel.tooltip.down";
    public static final String JLIST_PANEL_ADD=  "jlist.panel.tooltip.add";
    public static final String JLIST_PANEL_DEL=  "jlist.panel.tooltip.del";
    public static final String JLIST_PANEL_MODIFY=  "jlist.panel.tooltip.modify";

    /**
     * Prompt keys for the list panel's input questions.
     */
    public static final String JLIST_PANEL_ASK1=  "jlist.panel.ask1";
    public static final String JLIST_PANEL_ASK2=  "jlist.panel.ask2";

    // option in preference property

    public static final String PREFERENCES_WINDOWSREGISTRY_LABEL=  "preferences.windowsregistry.label";

    // tooltip of toolbar buttons

    public static final String COPY_TOOLTIP=  "copyTooltip";
    /**
     * Tooltip keys in camel case; because keys are case-sensitive, the bundle must use exactly
     * this case.
     */
    public static final String CUT_TOOLTIP=  "cutTooltip";
    public static final String PASTE_TOOLTIP=  "pasteTooltip";
    public static final String UNDO_TOOLTIP=  "undoTooltip";
    public static final String REDO_TOOLTIP=  "redoTooltip";


    /**
     * Key for a close button label.
     */
    public static final String CLOSE_BUTTON=  "close.button";



    /**
     * id string for the exception dialog
     */
    public static final String CSSEDITOR_EXCEPTION_OCCURED="csseditor.exception.occured";
    /**
     * Keys for the exception dialog's message and title.
     */
    public static final String CSSEDITOR_EXCEPTION_TITLE="csseditor.exception.title";


    /**
     * id string for the generate preview button
     */
    public static final String CSSEDITOR_GENERATEPREVIEW_RULE="csseditor.generate.preview.rule";
    /**
     * Keys for the generate-preview texts: rule, example, example string, source and normal.
     */
    public static final String CSSEDITOR_GENERATEPREVIEW_EXAMPLE="csseditor.generate.preview.example";
    public static final String CSSEDITOR_GENERATEPREVIEW_EXAMPLE_STRING="csseditor.generate.preview.example.string";
    public static final String CSSEDITOR_GENERATEPREVIEW_SOURCE="csseditor.generate.preview.source";
    public static final String CSSEDITOR_GENERATEPREVIEW_NORMAL="csseditor.generate.preview.normal";


    /**
     * id string for Apply button dialog box
     */
    public static final String CSSEDITOR_APPLY_WARNING_TITLE="csseditor.apply.warning.title";
    /**
     * Keys for the warning shown by the Apply button.
     */
    public static final String CSSEDITOR_APPLY_WARNING_MESSAGE="csseditor.apply.warning.message";


    /**
     * Keys for the comment and media images. If their bundle text is a resource path, getResource
     * can resolve it to a URL.
     */
    public static final String COMMENT_ICON = "commentImage";
    public static final String MEDIA_ICON = "mediaImage";


    /*
     * the singleton instance
     */
    public static ResourcesSource getInstance()
    {
	// Created during class initialization after the Hashtable, so it is never null once the class
	// is loaded. Since all lookups use static state, this single instance sees every bundle
	// registered through the static methods.
	return instance;
    }

    /**
     * add a new ressource bundle for the default locale
     * translation
     *
     * @param locale : java.util.Locale
     * @param bundleName : String
     *
     */
    public static boolean setDefaultResources(Locale locale, String bundleName)
    {
	// Assigned to the shared field only after a successful load, so a failed call leaves any
	// earlier default bundle in place.
	ResourceBundle bundle=null;
	try {
	    // getBundle searches the candidate chain for the locale (language_country_variant, then
	    // language), then the JVM default locale, then the base name. The bundle returned may
	    // therefore belong to a broader locale than the one requested, and a null locale or name
	    // throws NullPointerException.
	    bundle=ResourceBundle.
		getBundle(bundleName,locale);
	}
	catch (MissingResourceException mre) {
	    // Prints the language and country codes joined by an underscore; for a language-only
	    // locale such as French with no country this reads "fr_".
	    System.err.println("loading of default properties file "+bundleName+" for lang_country: "+locale.getLanguage()+"_"+locale.getCountry()+
		    " not found");
	    // The old default stays active on failure, so the caller can decide whether a false result
	    // is fatal.
	    return false;
	}
	// Replaces the fallback for every locale that has no registered bundle and for every key
	// missing from a registered bundle; the change is seen by all callers at once.
	defaultBundle=bundle;
	return true;
    }



    /**
     * add a new ressource bundle for a locale
     * translation
     *
     * @param locale : java.util.Locale
     * @param bundleName : String
     *
     */
    public static boolean addResources(Locale locale, String bundleName)
    {

	// As in setDefaultResources, the table is updated only after getBundle succeeds, so a failed
	// call leaves any earlier bundle for this locale untouched.
	ResourceBundle bundle=null;
	try {
	    // Uses the same candidate fallback as the default load. Registering a country locale whose
	    // own file is missing can still succeed with a language-only or base bundle.
	    bundle=ResourceBundle.
		getBundle(bundleName,locale);
	}
	catch (MissingResourceException mre) {
	    // Logs to standard error and returns false instead of throwing, so one missing translation
	    // does not stop startup.
	    System.err.println("loading of properties file "+bundleName+" for lang_country: "+locale.getLanguage()+"_"+locale.getCountry()+
		    " not found"); 
	    return false;
	}

	// Keyed by Locale.equals, so a bundle registered under fr_FR is not found for plain fr.
	// Registering the same locale again replaces the earlier bundle.
	bundlesByLocale.put(locale,bundle);
	return true;
    }

    /**
     * remove an entry in the locale bundles
     *
     * @param locale : java.util.Locale
     *
     */
    public static boolean removeResources(Locale locale)
    {
	// After removal, lookups for this locale fall through to the default bundle. Hashtable.remove
	// throws NullPointerException for a null locale.
	bundlesByLocale.remove(locale);
	// Returns true whether or not a bundle was registered for the locale.
	return true;
    }

    /**
     * The static lookup that every other accessor in this class forwards to. It tries the exact
     * locale's bundle first, then the default bundle, and returns null instead of throwing when
     * the key is found in neither.
     */
    public static String getResourceString(Locale locale, String key)
    {
	// Hashtable.get throws NullPointerException on a null key, so the locale must not be null. The
	// cast is needed because the table is untyped.
	ResourceBundle bundle=
	    (ResourceBundle)bundlesByLocale.get(locale);

	// Stays null on every path that finds no text; the only exception is the
	// default-bundle-missing case, which returns early.
	String ret=null;

	// Exact-match miss: for example, with only fr_FR registered and a default set, a lookup for de
	// uses the default bundle directly.
	if (bundle==null) {
	    bundle=defaultBundle;
	}

	// Neither a locale bundle nor a default has been loaded; the method logs and returns null.
	if (bundle==null) {
	    System.err.println("resources: "+key+" for locale "+locale+" not found, no resources avail.");
	}
	else {
	    try {
		// getString searches the bundle's parent chain itself, so a fr_FR bundle already checks fr
		// and the base file before it throws MissingResourceException. A null key throws
		// NullPointerException, which is not caught here.
		ret=bundle.getString(key);
	    }
	    catch (MissingResourceException mre) {
		// The locale bundle lacked the key and no default exists, so there is nothing further to
		// try.
		if (defaultBundle==null)
		    return null;

		// Second chance in the default bundle. When the first bundle already was the default, this
		// repeats the same lookup and fails again, which ends in null.
		try {
		    ret=defaultBundle.getString(key);
		}
		catch (MissingResourceException mre1) {
		    // A key absent from both the locale and default bundles yields null, never an
		    // exception.
		    ret=null;
		}
	    }
	}

	return ret;
    }

    /**
     * Reads Locale.getDefault() on each call, so changing the JVM default locale changes which
     * registered bundle answers later calls.
     */
    public static String getResourceString(String key)
    {
	return getResourceString(java.util.Locale.getDefault(),key);
    }

    /**
     * Instance form for callers holding the ResourcesSource from getInstance; it reaches the same
     * shared static bundles.
     */
    public String getResourceAsString(java.util.Locale locale, String key)
    {
	return getResourceString(locale,key);
    }

    /**
     * Delegates with the JVM default locale read at call time, matching the static
     * getResourceString(String).
     */
    public String getResourceAsString(String key)
    {
	return getResourceAsString(java.util.Locale.getDefault(),key);
    }

    /*
     * resolves the resource string of key as a URL relative to this class
     */

    public static java.net.URL getResource(java.util.Locale locale,
        java.lang.String key)
    {
        // The string found under the key is treated as a resource path. Class.getResource resolves
        // a relative name against this class's package directory, com/zalbenix/csseditor/utils,
        // and a name starting with "/" against the classpath root.
        String resourceName = getResourceString(locale,key);
        // A missing key gives null without calling Class.getResource, which would throw on a null
        // name. A path that names no existing resource also yields null, so null covers both
        // cases.
        if (resourceName != null) {
            return CssEditorResources.class.getResource(resourceName);
        }
        return null;
    }

    /**
     * Alias of getResourceString with the same null-on-miss behavior.
     */
    public static String getString(Locale locale, String key)
    {
	return getResourceString(locale,key);
    }

    /**
     * Alias using the JVM default locale, read at call time.
     */
    public static String getString(String key)
    {
	return getResourceString(key);
    }    

    /**
     * return an instance of the associate properties source
     *
     * @return PropertiesSource
     */

    public com.zalbenix.share.utils.PropertiesSource getProperties() 
    {
	// Calls EditorSettings.getInstance() on every invocation; this class keeps no reference to the
	// result.
	return EditorSettings.getInstance();
    }
    
}
