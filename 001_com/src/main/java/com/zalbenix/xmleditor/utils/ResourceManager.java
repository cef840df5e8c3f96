package com.zalbenix.xmleditor.utils;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.MorphonResources;

import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Central lookup of localized strings and resource URLs by key. All state is static, so every
 * instance, including one obtained before destroyInstance, reads the same bundles, loader and
 * overriding properties. A lookup tries the overriding properties first. Next comes the bundle
 * registered for exactly that Locale, or the default bundle when there is none. If that bundle
 * lacks the key, the default bundle is tried, and then the shared MorphonResources. The key
 * constants below are property keys, not display text. Matching is case-sensitive, so a constant
 * works only where the properties files have an entry spelled exactly like its value.
 */
public class ResourceManager
    implements ResourcesSource
{
  /**
   * <i>true</i> to print debugging information <i>false</i> otherwise
   */
  protected final static boolean DEBUG = false;

  /**
   * Table with resourcebundles based on locale
   */
  private static Hashtable bundlesByLocale = new Hashtable();

  /**
   * Default resource as a fallback
   */
  private static ResourceBundle defaultBundle;

  /** singleton */
  private static ResourceManager instance = new ResourceManager();

  /**
   * Classloader for the resources
   */
  protected static ClassLoader loader;

  /**
   * Properties that will never overriden by resources
   */
  protected static Properties overridingProperties;

  /**
   * Title for the document.
   */
  public final static String XMLEDITOR_TITLE = "Title";

  /**
   * Application version.
   */
  public static final String VERSION = "version";

  /**
   * Name of licensed user. If the licensed user is a company, it is company
   * name.
   */
  public static final String LICENSE_OWNER = "license.owner";

  /**
   * 'Unlicensed copy' text.
   */
  public static final String LICENSE_UNLICENSED = "license.unlicensed";

  /**
   * Title for the document. There is no file opened in this document.
   */
  public final static String XMLEDITOR_TITLE_NOFILE =
    "title.nofile";

  /**
   * Title for the document. There is no public or system id.
   */
  public final static String XMLEDITOR_TITLE_NONAME = "title.noname";

  /**
   * Name of the frame where the offscreen image is stored
   */
  public static final String VIEWPORTBACKINGSTORE =
    "ViewportBackingStore";

  /**
   * URL to the help set
   */
  public final static String HELPSET_LOCATION =
    "helpset.location";

  /**
   * URL where users can report bugs
   */
  public final static String BUG_REPORT_URL = "bugreporturl";
  /**
   * Name of the configure variable telling the editor if the attributes must be
   * sorted or not.
   */
  public final static String XMLEDITOR_SORTED =
    "xmleditor.sorted";

  /**
   * Name of the Changelog file to be seen in the About Box
   */
  public final static String CHANGELOG_FILENAME =
    "changelog.filename";

  /**
   * Message seen when no changelog can be found in the About Box
   */
  public final static String CHANGELOG_NOTFOUND =
    "changelog.notfound";

  /**
   * Tellsu the interface has been created.
   */
  public final static String XMLEDITOR_STATUSTEXT_CREATED =
    "xmleditor.statustext.created";

  /**
   * Initial status text.
   */
  public final static String XMLEDITOR_STATUSTEXT_INITIAL =
    "xmleditor.statustext.initial";

  /**
   * status message, announcing the document has been loaded.
   */
  public final static String XMLEDITOR_STATUSTEXT_LOADED =
    "xmleditor.statustext.loaded";

  /**
   * Status text explaining that the document is being loaded.
   */
  public final static String XMLEDITOR_STATUSTEXT_LOADING =
    "xmleditor.statustext.loading";

  /**
   * Status text to inform the user the document has not been loaded
   */
  public final static String XMLEDITOR_STATUSTEXT_NOTLOADED =
    "xmleditor.statustext.notloaded";

  /**
   * Status text when a plugin has been created.
   */
  public final static String XMLEDITOR_STATUSTEXT_PLUGIN_CREATED =
    "xmleditor.statustext.plugin.created";

  /**
   * When plugins are loaded.
   */
  public final static String XMLEDITOR_STATUSTEXT_PLUGIN_LOADED =
    "xmleditor.statustext.plugin.loaded";

  /**
   * The Source View button, the {0} is replaces by "show" or "hide".
   */
  public final static String XMLEDITOR_STATUSTEXT_SOURCEVIEW =
    "xmleditor.statustext.sourceview";

  /**
   * The Print Preview button, the {0} is replaces by "show" or "hide".
   */
  public final static String XMLEDITOR_STATUSTEXT_PRINTPREVIEW =
    "xmleditor.statustext.printpreview";

  /**
   * The '{0} parser warnings', the {0} is replaces by "show" or "hide".
   */
  public final static String XMLEDITOR_SHOW_PARSER_WARNING_NEXT =
    "xmleditor.show_parser_warning_next";

  /**
   * The 'Close {0} parser warnings', the {0} is replaces by "show" or "hide".
   */
  public final static String XMLEDITOR_SHOW_PARSER_WARNING_CLOSE =
    "xmleditor.show_parser_warning_close";

  /**
   * Filename for file to load the document from
   */
  public final static String XMLEDITOR_INI_FILENAME =
    "init_filename";

  /**
   * Readying message.
   */
  public final static String XMLEDITOR_READYING =
    "xmleditor.readying";

  /**
   * Title for all exception dialogs. Parameter {0} is the name of the
   * exception.
   */
  public final static String XMLEDITOR_EXCEPTION_TITLE =
    "xmleditor.exception.title";

  /**
   * This key and the description keys after it are passed to getString. The constant name is only
   * a Java handle, so renaming it changes nothing at runtime. Editing the string means renaming
   * the entry in every properties file; otherwise the lookup falls through to the default bundle
   * and then to the shared resources.
   */
  public final static String XMLEDITOR_ACTION_XSLDESCRIPTION =
    "xmleditor.action.xsldescription";

  /**
   * Stylesheet description.
   */
  public final static String XMLEDITOR_ACTION_CSSDESCRIPTION =
    "xmleditor.action.cssdescription";

  /**
   * XML file description.
   */
  public final static String XMLEDITOR_ACTION_XMLDESCRIPTION =
    "xmleditor.action.xmldescription";

  /**
   * DTD description.
   */
  public final static String XMLEDITOR_ACTION_DTDDESCRIPTION =
    "xmleditor.action.dtddescription";

  /**
   * HTML resources description.
   */
  public final static String XMLEDITOR_ACTION_HTMLDESCRIPTION =
    "xmleditor.action.htmldescription";

  public final static String XMLEDITOR_REDOACTION_LABEL =
    "xmleditor.redoaction.label";

  public final static String XMLEDITOR_UNDOACTION_LABEL =
    "xmleditor.undoaction.label";

  public final static String XMLEDITOR_OPENACTION_OPENTITLE =
    "xmleditor.openaction.opentitle";

  public final static String XMLEDITOR_OPENACTION_OPENCSSTITLE =
    "xmleditor.openaction.opencsstitle";

  public final static String XMLEDITOR_SAVEASACTION_OPENTITLE =
    "xmleditor.saveasaction.opentitle";

  public final static String XMLEDITOR_SAVEACTION_ERROR_MESSAGE =
    "xmleditor.saveaction.error.message";

  public final static String XMLEDITOR_SAVEACTION_ERROR_TITLE =
    "xmleditor.saveaction.error.title";

  public final static String XMLEDITOR_SAVEASACTION_ENCODINGLABEL =
    "xmleditor.saveasaction.encodinglabel";

  public final static String XMLEDITOR_SAVEACTION_WARNING_MESSAGE =
    "xmleditor.saveaction.warning.message";

  public final static String XMLEDITOR_SAVEACTION_CHECK_MESSAGE =
    "xmleditor.saveaction.check.message";

  public final static String XMLEDITOR_SAVEACTION_WARNING_TITLE =
    "xmleditor.saveaction.warning.title";

  public final static String XMLEDITOR_NEWACTION_OPENTITLE =
    "xmleditor.newaction.opentitle";

  public final static String XMLEDITOR_NEWACTION_OPENXSLTITLE =
    "xmleditor.newaction.openxsltitle";

  public final static String XMLEDITOR_CHANGECSSACTION_OPENTITLE =
    "xmleditor.changecssaction.opentitle";

  /**
   * The key lives under xmleditor.opener although the constant is named TEMPLATE_FILENAME. Search
   * the bundles for the string, not for the constant name.
   */
  public final static String TEMPLATE_FILENAME =
    "xmleditor.opener.template";

  public final static String XMLEDITOR_CREATOR_NOTLOAD =
    "xmleditor.creator.notload";

  public final static String XMLEDITOR_CREATOR_NOTCREATE =
    "xmleditor.creator.notcreate";

  public final static String XMLEDITOR_CREATOR_ERROR =
    "xmleditor.creator.error";

  public final static String XMLEDITOR_CREATOR_SEEPARSER =
    "xmleditor.creator.seeparser";

  /**
   * Used for non-detailed error messages
   */
  public final static String XMLEDITOR_CREATOR_PARSERWARN =
    "xmleditor.creator.parserwarn";

  /**
   * The key is under xmleditor.creator, not under xmleditor.doctitle like DOCTITLE_RECOVERY below,
   * so the two titles come from different sections of the bundles.
   */
  public final static String DOCTITLE_NEWDOC =
    "xmleditor.creator.newdoc";

  /**
   * Title of an empty document recovered from a parser error
   */
  public final static String DOCTITLE_RECOVERY =
    "xmleditor.doctitle.recovery";

  public final static String XMLEDITOR_PARSERLOG_TITLE =
    "xmleditor.parserlog.title";

  /**
   * Log message for fatal errors.
   */
  public final static String XMLEDITOR_PARSERLOG_FATALERRORS =
    "xmleditor.parserlog.fatalerrors";

  /**
   * Log message for errors.
   */
  public final static String XMLEDITOR_PARSERLOG_ERRORS =
    "xmleditor.parserlog.errors";

  /**
   * Log message for validity errors.
   */
  public final static String XMLEDITOR_PARSERLOG_VALIDITYERRORS =
    "xmleditor.parserlog.validityerrors";

  /**
   * Log message for warnings.
   */
  public final static String XMLEDITOR_PARSERLOG_WARNINGS =
    "xmleditor.parserlog.warnings";

  public final static String XMLEDITOR_PARSERLOG_ERRORS_DETECTED =
    "xmleditor.parserlog.errors.detected";

  public final static String XMLEDITOR_PARSERLOG_IGNORE_PROPERTIES =
    "xmleditor.parserlog.ignore.properties";

  public final static String XMLEDITOR_RECOVERY =
    "xmleditor.recovery";

  public final static String XMLEDITOR_RECOVERY_TITLE =
    "xmleditor.recovery.title";

  public final static String XMLEDITOR_RECOVERY_OK =
    "xmleditor.recovery.ok";

  public final static String XMLEDITOR_RECOVERY_CANCEL =
    "xmleditor.recovery.cancel";
  /**
   * Message of the local copies panel
   */
  public final static String XMLEDITOR_LOCALCOPIES =
    "xmleditor.localcopies";

  /**
   * Name of the string used as the title of the local copies panel
   */
  public final static String XMLEDITOR_LOCALCOPIES_TITLE =
    "xmleditor.localcopies.title";

  /**
   * Title of the OK button in the local copies panel
   */
  public final static String XMLEDITOR_LOCALCOPIES_OK =
    "xmleditor.localcopies.ok";

  /**
   * Title of the Cancel button in the local copies panel
   */
  public final static String XMLEDITOR_LOCALCOPIES_CANCEL =
    "xmleditor.localcopies.cancel";

  public final static String XMLEDITOR_RECOVERY_OPEN =
    "xmleditor.recovery.open";

  public final static String XMLEDITOR_RECOVERY_NAME =
    "xmleditor.recovery.name";

  public final static String XMLEDITOR_RECOVERY_SYSID =
    "xmleditor.recovery.sysid";

  public final static String XMLEDITOR_RECOVERY_PUBID =
    "xmleditor.recovery.pubiid";

  public final static String XMLEDITOR_RECOVERY_TIME =
    "xmleditor.recovery.time";

  public final static String XMLEDITOR_RECOVERY_METHOD =
    "xmleditor.recovery.method";

  public final static String XMLEDITOR_SELECTLANGUAGE =
    "xmleditor.selectlanguage";

  public final static String XMLEDITOR_SELECTLANGUAGE_OK =
    "xmleditor.selectlanguage.ok";

  public final static String XMLEDITOR_SELECTLANGUAGE_CANCEL =
    "xmleditor.selectlanguage.cancel";

  public final static String XMLEDITOR_EXPORTXSL_XSLTITLE =
    "xmleditor.exportxsl.xsltitle";

  /**
   * Title for the export output dialog.
   */
  public final static String XMLEDITOR_EXPORTXSL_OUTTITLE =
    "xmleditor.exportxsl.outtitle";

  /**
   * String telling exporting process will overwrite an existing file.
   */
  public final static String XMLEDITOR_EXPORTXSL_OVERWRITE =
    "xmleditor.exportxsl.overwrite";

  /**
   * Title for the preview dialog.
   */
  public final static String XMLEDITOR_PREVIEWXSL_XSLTITLE =
    "xmleditor.previewxsl.xsltitle";

  public final static String XMLEDITOR_PREVIEWXSL_EXCEPTION_OCCURED =
    "xmleditor.previewxsl.exception.occured";

  public final static String XMLEDITOR_UNSAVEDCHANGES_QUESTION =
    "xmleditor.unsavedchanges.question";

  public final static String XMLEDITOR_UNSAVEDCHANGES_TITLE =
    "xmleditor.unsavedchanges.title";

  /**
   * String informing the user unsaved changes are lost when exiting.
   * Parameter {0} is the name of the current document.
   */
  public final static String XMLEDITOR_FORGET_CHANGES =
    "xmleditor.forget.changes";

  /**
   * String asking user if those changes should be commited to unreachable
   * resources.
   */
  public final static String XMLEDITOR_COMMIT_CHANGES =
    "xmleditor.commit.changes";

  /**
   * String asking user if unsaved changes in local copy should be saved.
   */
  public final static String XMLEDITOR_SAVE_LOCALY =
    "xmleditor.save.localy";

  /**
   * String asking user if those changes should be commited to unreachable
   * resources.
   */
  public final static String XMLEDITOR_QUESTION_COMMIT_CHANGES =
    "xmleditor.question.commit.changes";

  /**
   * Title for the COMMIT_CHANGES question dialog.
   */
  public final static String XMLEDITOR_QUESTION_COMMIT_CHANGES_TITLE =
    "xmleditor.question.commit.changes.title";

  /**
   * The entitiesframe keys largely mirror the notationsframe keys further down, with the same
   * suffixes such as .okbutton, .select.one and .dtddeletion.disallowed. A change to one dialog's
   * texts usually has a counterpart in the other.
   */
  public final static String XMLEDITOR_DOCUMENT =
    "xmleditor.document";

  public final static String ENTITIESFRAME_DIALOGTITLE =
    "entitiesframe.dialogtitle";

  public final static String ENTITIESFRAME_OKBUTTON =
    "entitiesframe.okbutton";

  public final static String ENTITIESFRAME_CANCELBUTTON =
    "entitiesframe.cancelbutton";

  public final static String ENTITIESFRAME_EDITMENULABEL =
    "entitiesframe.editmenulabel";

  public final static String ENTITIESFRAME_MENUADDLABEL =
    "entitiesframe.menuaddlabel";

  public final static String ENTITIESFRAME_MENUDELLABEL =
    "entitiesframe.menudellabel";

  public final static String ENTITIESFRAME_MENURENLABEL =
    "entitiesframe.menurenlabel";

  public final static String ENTITIESFRAME_VIEWMENULABEL =
    "entitiesframe.viewmenulabel";

  public final static String ENTITIESFRAME_MENUSHOWLABEL =
    "entitiesframe.menushowlabel";

  public final static String ENTITIESFRAME_INTERNALLABEL =
    "entitiesframe.internallabel";

  public final static String ENTITIESFRAME_EXTERNALLABEL =
    "entitiesframe.externallabel";

  public final static String ENTITIESFRAME_VALUELABEL =
    "entitiesframe.valuelabel";

  public final static String ENTITIESFRAME_PUBLICLABEL =
    "entitiesframe.publiclabel";

  public final static String ENTITIESFRAME_SYSTEMLABEL =
    "entitiesframe.systemlabel";

  public final static String ENTITIESFRAME_NOTATIONLABEL =
    "entitiesframe.notationlabel";

  public final static String ENTITIESFRAME_XMLVERSIONLABEL =
    "entitiesframe.xmlversionlabel";

  public final static String ENTITIESFRAME_ENCODINGLABEL =
    "entitiesframe.encodinglabel";

  public final static String ENTITIESFRAME_SELECT_ONE =
    "entitiesframe.select.one";

  public final static String ENTITIESFRAME_ADDENTITY_QUESTION =
    "entitiesframe.addentity.question";

  public final static String ENTITIESFRAME_ADDENTITY_TITLE =
    "entitiesframe.addentity.title";

  public final static String ENTITIESFRAME_ADDENTITY_NONAME =
    "entitiesframe.addentity.noname";

  public final static String ENTITIESFRAME_ADDENTITY_EXISTS =
    "entitiesframe.addentity.exists";

  /**
   * If an entity already exist but is overriede by the actual doc.
   */
  public final static String ENTITIESFRAME_ADDOVERRIDEENTITY_QUESTION =
    "entitiesframe.addoverrideentity.question";

  /**
   * Title for the overriding entity dialog.
   */
  public final static String ENTITIESFRAME_ADDOVERRIDEENTITY_TITLE =
    "entitiesframe.addoverrideentity.title";

  /**
   * String asking if user is sure entity should be removed.
   */
  public final static String ENTITIESFRAME_DELENTITY_QUESTION =
    "entitiesframe.delentity.question";

  /**
   * Title for the question dialog.
   */
  public final static String ENTITIESFRAME_DELENTITY_TITLE =
    "entitiesframe.delentity.title";

  /**
   * String saying deletion is not allowed. Parameter {0} is the name of the
   * currently selected plugin. Parameter {1} is the name of the referencing
   * plugin.
   */
  public final static String ENTITIESFRAME_DELETION_DISALLOWED =
    "entitiesframe.deletion.disallowed";

  /**
   * String saying deletion is not allowed because the entity is in the DTD.
   */
  public final static String ENTITIESFRAME_DTDDELETION_DISALLOWED =
    "entitiesframe.dtddeletion.disallowed";

  /**
   * String asking if user is sure existing entity will be overriden.
   */
  public final static String ENTITIESFRAME_OVERRIDEENTITY_QUESTION =
    "entitiesframe.overrideentity.question";

  /**
   * Title for the question dialog.
   */
  public final static String ENTITIESFRAME_OVERRIDEENTITY_TITLE =
    "entitiesframe.overrideentity.title";

  /**
   * String saying overriding is not allowed.
   */
  public final static String ENTITIESFRAME_DTDMODIFICATION_DISALLOWED =
    "entitiesframe.dtdmodification.disallowed";

  /**
   * String asking if user is sure entity should be renamed.
   */
  public final static String ENTITIESFRAME_RENENTITY_QUESTION =
    "entitiesframe.renentity.question";

  /**
   * Title for the question dialog.
   */
  public final static String ENTITIESFRAME_RENENTITY_TITLE =
    "entitiesframe.renentity.title";

  /**
   * Invalid value in one the external fields.
   */
  public final static String ENTITIESFRAME_EXTERNAL_INVALID =
    "entitiesframe.external.invalid";

  /**
   * Invalid value in the internal field.
   */
  public final static String ENTITIESFRAME_INTERNAL_INVALID =
    "entitiesframe.internal.invalid";

  /**
   * String saying overriding an entity is not allowed.
   */
  public final static String ENTITIESFRAME_OVERRIDING_DISALLOWED =
    "entitiesframe.overriding.disallowed";

  /**
   * Keys from here on are grouped by the dialog named in their prefix. ResourceBundle keys are
   * flat strings, so the prefix is only a naming convention: a key with no entry is never filled
   * in from a sibling that shares its prefix.
   */
  public final static String ABOUTBOX_DIALOGTITLE =
    "aboutbox.dialogtitle";

  public final static String ABOUTBOX_DIALOGTEXT =
    "aboutbox.dialogtext";

  public final static String ABOUTBOX_INFOTEXT =
    "aboutbox.infotext";

  public final static String ABOUTBOX_3RDPARTYTEXT =
    "aboutbox.3rdpartytext";

  public final static String ABOUTBOX_SPLASHTABTITLE =
    "aboutbox.splashtabtitle";

  public final static String ABOUTBOX_INFOTABTITLE =
    "aboutbox.infotabtitle";

  public final static String ABOUTBOX_3RDPARTYTABTITLE =
    "aboutbox.3rdpartytabtitle";

  public final static String ABOUTBOX_CHANGELOGTABTITLE =
    "aboutbox.changelogtabtitle";

  public final static String ABOUTBOX_OKBUTTON =
    "aboutbox.okbutton";

  public final static String PUBLISHFRAME_DIALOGTITLE =
    "publishframe.dialogtitle";

  public final static String PUBLISHFRAME_SERVERLABEL =
    "publishframe.serverlabel";

  public final static String PUBLISHFRAME_PROTOCOLLABEL =
    "publishframe.protocollabel";

  public final static String PUBLISHFRAME_FILENAMELABEL =
    "publishframe.filenamelabel";

  public final static String PUBLISHFRAME_ENCODINGLABEL =
    "publishframe.encodinglabel";

  public final static String PUBLISHFRAME_USERLABEL =
    "publishframe.userlabel";

  public final static String PUBLISHFRAME_PASSWORDLABEL =
    "publishframe.passwordlabel";

  public final static String PUBLISHFRAME_PUBLISHBUTTON =
    "publishframe.publishbutton";

  public final static String PUBLISHFRAME_CLOSEBUTTON =
    "publishframe.closebutton";

  public final static String PUBLISHFRAME_FILLFIELDS =
    "publishframe.fillfields";

  public final static String PUBLISHFRAME_NOCONNECT =
    "publishframe.noconnect";

  public final static String PUBLISHFRAME_NOLOGIN =
    "publishframe.nologin";

  public final static String PUBLISHFRAME_NOPUBLISH =
    "publishframe.nopublish";

  public final static String PUBLISHFRAME_NODATA =
    "publishframe.nodata";

  public final static String PUBLISHFRAME_CHOOSESERVER =
    "publishframe.chooseserver";

  public final static String PUBLISHFRAME_EXCEPTION_URLNOTVALID =
    "publishframe.exception.urlnotvalid";

  public final static String PUBLISHFRAME_NOFETCH =
    "publishframe.nofetch";

  public final static String FETCHFRAME_DIALOGTITLE =
    "fetchframe.dialogtitle";

  public final static String FETCHFRAME_FETCHBUTTON =
    "fetchframe.fetchbutton";

  public final static String FETCHFRAME_NOTFOUND_TRYAGAIN =
    "fetchframe.notfound.tryagain";

  public final static String NOTATIONSFRAME_DIALOGTITLE =
    "notationsframe.dialogtitle";

  public final static String NOTATIONSFRAME_OKBUTTON =
    "notationsframe.okbutton";

  public final static String NOTATIONSFRAME_CANCELBUTTON =
    "notationsframe.cancelbutton";

  public final static String NOTATIONSFRAME_ACCEPTBUTTON =
    "notationsframe.acceptbutton";

  public final static String NOTATIONSFRAME_IGNOREBUTTON =
    "notationsframe.ignorebutton";

  public final static String NOTATIONSFRAME_EDITMENULABEL =
    "notationsframe.editmenulabel";

  public final static String NOTATIONSFRAME_MENUADDLABEL =
    "notationsframe.menuaddlabel";

  public final static String NOTATIONSFRAME_MENUDELLABEL =
    "notationsframe.menudellabel";

  public final static String NOTATIONSFRAME_MENURENLABEL =
    "notationsframe.menurenlabel";

  public final static String NOTATIONSFRAME_VIEWMENULABEL =
    "notationsframe.viewmenulabel";

  public final static String NOTATIONSFRAME_MENUSHOWLABEL =
    "notationsframe.menushowlabel";

  public final static String NOTATIONSFRAME_NAMECOL =
    "notationsframe.namecol";

  public final static String NOTATIONSFRAME_DTDCOL =
    "notationsframe.dtdcol";

  public final static String NOTATIONSFRAME_PUBLICCOL =
    "notationsframe.publiccol";

  public final static String NOTATIONSFRAME_SYSTEMCOL =
    "notationsframe.systemcol";

  public final static String NOTATIONSFRAME_SELECT_ONE =
    "notationsframe.select.one";

  public final static String NOTATIONSFRAME_ADDNOTATION_QUESTION =
    "notationsframe.addnotation.question";

  public final static String NOTATIONSFRAME_ADDNOTATION_TITLE =
    "notationsframe.addnotation.title";

  public final static String NOTATIONSFRAME_ADDNOTATION_NONAME =
    "notationsframe.addnotation.noname";

  public final static String NOTATIONSFRAME_ADDNOTATION_EXISTS =
    "notationsframe.addnotation.exists";

  /**
   * If an notation already exist but is overriede by the actual doc.
   */
  public final static String NOTATIONSFRAME_ADDOVERRIDENOTATION_QUESTION =
    "notationsframe.addoverridenotation.question";

  /**
   * Title for the overriding notation dialog.
   */
  public final static String NOTATIONSFRAME_ADDOVERRIDENOTATION_TITLE =
    "notationsframe.addoverridenotation.title";

  /**
   * String asking if user is sure notation should be removed.
   */
  public final static String NOTATIONSFRAME_DELNOTATION_QUESTION =
    "notationsframe.delnotation.question";

  /**
   * Title for the question dialog.
   */
  public final static String NOTATIONSFRAME_DELNOTATION_TITLE =
    "notationsframe.delnotation.title";

  /**
   * String saying deletion is not allowed. Parameter {0} is the name of the
   * currently selected plugin. Parameter {1} is the name of the referencing
   * plugin.
   */
  public final static String NOTATIONSFRAME_DELETION_DISALLOWED =
    "notationsframe.deletion.disallowed";

  /**
   * String saying deletion is not allowed because the notation is in the DTD.
   */
  public final static String NOTATIONSFRAME_DTDDELETION_DISALLOWED =
    "notationsframe.dtddeletion.disallowed";

  /**
   * String asking if user is sure existing notation will be overriden.
   */
  public final static String NOTATIONSFRAME_OVERRIDENOTATION_QUESTION =
    "notationsframe.overridenotation.question";

  /**
   * Title for the question dialog.
   */
  public final static String NOTATIONSFRAME_OVERRIDENOTATION_TITLE =
    "notationsframe.overridenotation.title";

  /**
   * String saying overriding is not allowed.
   */
  public final static String NOTATIONSFRAME_DTDMODIFICATION_DISALLOWED =
    "notationsframe.dtdmodification.disallowed";

  /**
   * String asking if user is sure notation should be renamed.
   */
  public final static String NOTATIONSFRAME_RENNOTATION_QUESTION =
    "notationsframe.rennotation.question";

  /**
   * Title for the question dialog.
   */
  public final static String NOTATIONSFRAME_RENNOTATION_TITLE =
    "notationsframe.rennotation.title";

  /**
   * Label used for inserting
   */
  public final static String XMLABSTRACTDOCUMENT_LABELINSERT =
    "xmlabstractdocument.labelinsert";

  /**
   * Label used for removing
   */
  public final static String XMLABSTRACTDOCUMENT_LABELREMOVE =
    "xmlabstractdocument.labelremove";

  /**
   * Label used for replacing
   */
  public final static String XMLABSTRACTDOCUMENT_LABELREPLACE =
    "xmlabstractdocument.labelreplace";

  /**
   * Label used for marking that the doc has been flattened
   */
  public final static String XMLDOCUMENT_LABELFLATTEN =
    "xmldocument.labelflatten";

  /**
   * Label used for marking change in CSS
   */
  public final static String XMLDOCUMENT_LABELCHANGECSS =
    "xmldocument.labelchangecss";

  /**
   * Label used for marking that an element has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTELEMENT =
    "xmldocument.labelinsertelement";

  /**
   * Label used for marking that an element has been removed
   */
  public final static String XMLDOCUMENT_LABELREMOVEELEMENT =
    "xmldocument.labelremoveelement";

  /**
   * Label used for marking that an pi has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTPI =
    "xmldocument.labelinsertpi";

  /**
   * Label used for marking that a comment has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTCOMMENT =
    "xmldocument.labelinsertcomment";

  /**
   * Label used for marking that an entity has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTENTITY =
    "xmldocument.labelinsertentity";

  /**
   * Label used for marking that element has been inlined
   */
  public final static String XMLDOCUMENT_LABELINSERTINLINE =
    "xmldocument.labelinsertinline";

  /**
   * Label used for marking that a textelement has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTTEXTELEMENT =
    "xmldocument.labelinserttextelement";

  /**
   * Label used for marking that a dom structure has been inserted
   */
  public final static String XMLDOCUMENT_LABELINSERTDOM =
    "xmldocument.labelinsertdom";

  /**
   * Label used for marking that elements have been moved
   */
  public final static String XMLDOCUMENT_LABELMOVEELEMENTS =
    "xmldocument.labelmoveelements";

  /**
   * Label for remove attribute
   */
  public final static String XMLDOCUMENT_LABELREMOVEATTRIBUTE =
    "xmldocument.labelremoveattribute";

  /**
   * Label for setting an attribute
   */
  public final static String XMLDOCUMENT_LABELSETATTRIBUTE =
    "xmldocument.labelsetattribute";

  /**
   * Label for replacing an element
   */
  public final static String XMLDOCUMENT_LABELREPLACEELEMENT =
    "xmldocument.labelreplaceelement";

  /**
   * Label for setting a PI
   */
  public final static String XMLDOCUMENT_LABELSETPI =
    "xmldocument.labelsetpi";

  /**
   * Label used for the word 'begin'
   */
  public final static String XMLDOCUMENT_LABELBEGIN =
    "xmldocument.labelbegin";

  /**
   * Label used for the word 'between'
   */
  public final static String XMLDOCUMENT_LABELBETWEEN =
    "xmldocument.labelbetween";

  /**
   * Label used for the word 'and'
   */
  public final static String XMLDOCUMENT_LABELAND =
    "xmldocument.labeland";

  /**
   * Label used for the word 'end'
   */
  public final static String XMLDOCUMENT_LABELEND =
    "xmldocument.labelend";

  /**
   * Label used for the word 'text'
   */
  public final static String XMLDOCUMENT_LABELTEXT =
    "xmldocument.labeltext";

  /**
   * Label used for the word 'cdata'
   */
  public final static String XMLDOCUMENT_LABELCDATA =
    "xmldocument.labelcdata";

  /**
   * Label used for the word 'pi'
   */
  public final static String XMLDOCUMENT_LABELPI =
    "xmldocument.labelpi";

  /**
   * Label used for the word 'entity'
   */
  public final static String XMLDOCUMENT_LABELENTITY =
    "xmldocument.labelentity";

  /**
   * Label used for the word 'comment'
   */
  public final static String XMLDOCUMENT_LABELCOMMENT =
    "xmldocument.labelcomment";

  /**
   * Bundle resource entry for the word 'Element'
   */
  public final static String HELPFRAME_ELEMENT =
    "helpframe.element";

  /**
   * Bundle resource entries for the tips relating to elements
   */
  public final static String HELPFRAME_ELEMENT_TIPS =
    "helpframe.element.tips";

  /**
   * Bundle resource entries for the tips relating to elements
   */
  public final static String HELPFRAME_ELEMENT_TIPS_ =
    "helpframe.element.tips.";

  /**
   * Bundle resource entry for the tip when a text line can be typed in
   */
  public final static String HELPFRAME_ELEMENT_TIPS_EDITATTS =
    "helpframe.element.tips.editatts";

  /**
   * Bundle resource entry for the word 'Entity'
   */
  public final static String HELPFRAME_ENTITY =
    "helpframe.entity";

  /**
   * Bundle resource entry for the word 'Processing Instruction'
   */
  public final static String HELPFRAME_PI =
    "helpframe.pi";

  /**
   * Bundle resource entry for the words 'related files'
   */
  public final static String HELPFRAME_FOLLOW_UP =
    "helpframe.follow.up";

  /**
   * Bundle resource entry for the word 'Comment'
   */
  public final static String HELPFRAME_COMMENT =
    "helpframe.comment";

  /**
   * Bundle resource entry for the word 'Text'
   */
  public final static String HELPFRAME_TEXT =
    "helpframe.text";

  /**
   * Bundle resource entries for the tips relating to text
   */
  public final static String HELPFRAME_TEXT_TIPS =
    "helpframe.text.tips";

  /**
   * Bundle resource entries for the tips relating to text
   */
  public final static String HELPFRAME_TEXT_TIPS_ =
    "helpframe.text.tips.";

  /**
   * Bundle resource entry for the word 'Whitespace'
   */
  public final static String HELPFRAME_WHITESPACE =
    "helpframe.whitespace";

  /**
   * General error message to use in the help messages
   */
  public final static String HELPFRAME_INVALID_ELEMENT =
    "helpframe.invalid.element";

  /**
   * Error message if the text is not at a place where an empty element should
   * be
   */
  public final static String HELPFRAME_ELEMENT_SHOULD_BE_EMPTY =
    "helpframe.element.should.be.empty";

  /**
   * Error message if there is no content model
   */
  public final static String HELPFRAME_NO_CONTENT_MODEL =
    "helpframe.no.content.model";

  /**
   * Error message if there is no grammar file (DTD/XSD/RNG)
   */
  public final static String HELPFRAME_NO_GRAMMAR =
    "helpframe.no.grammar";

  /**
   * Error message if there is no declaration
   */
  public final static String HELPFRAME_NO_DECLARATION =
    "helpframe.no.declaration";

  /**
   * Error message that tells the user that this element needs more
   * elements at the start
   */
  public final static String HELPFRAME_NEEDS_MORE_AT_START =
    "helpframe.needs.more.at.start";

  /**
   * Error message that tells the user that this element needs more
   * elements at the end
   */
  public final static String HELPFRAME_NEEDS_MORE_AT_END =
    "helpframe.needs.more.at.end";

  /**
   * Error message that tells the user that this element is not allowed here,
   * though it has been deleted from
   */
  public final static String HELPFRAME_ERRONEOUS_FROM =
    "helpframe.erroneous.from";

  /**
   * Error message that tells the user that the system generates this
   * attributes
   */
  public final static String HELPFRAME_SYSGEN_ATTRIBUTES =
    "helpframe.sysgen.attributes";

  public final static String PREVIEWFRAME_PRINTBUTTON =
    "previewframe.printbutton";

  public final static String PREVIEWFRAME_SAVEBUTTON =
    "previewframe.savebutton";

  public final static String PREVIEWFRAME_CLOSEBUTTON =
    "previewframe.closebutton";

  public final static String PREVIEWFRAME_DIALOGTITLE =
    "previewframe.dialogtitle";

  public final static String PREVIEWFRAME_SAVETITLE =
    "previewframe.savetitle";

  public final static String XSLPROCESSING_STYLESHEETLABEL =
    "xslprocessing.stylesheetlabel";

  public final static String XSLPROCESSING_BROWSE =
    "xslprocessing.browse";

  public final static String XSLPROCESSING_CLOSEBUTTON =
    "xslprocessing.closebutton";

  public final static String XSLPROCESSING_DIALOGTITLE =
    "xslprocessing.dialogtitle";

  public final static String XSLPROCESSING_EXPORTLABEL =
    "xslprocessing.exportlabel";

  public final static String XSLPROCESSING_PREVIEWLABEL =
    "xslprocessing.previewlabel";

  public final static String XSLPROCESSING_SELECTSTYLESHEET =
    "xslprocessing.selectstylesheet";

  public final static String XMLEDITOR_IASP_MESSAGE =
    "xmleditor.iasp.message";

  public final static String XMLEDITOR_IASP_QUESTION =
    "xmleditor.iasp.question";

  public final static String PREFERENCES_GENERALTABTITLE =
    "preferences.generaltabtitle";

  public final static String PREFERENCES_APPLY_NEXT_DOC =
    "preferences.applynextdoc";

  public final static String PREFERENCES_APPLY_NEXT_DOC_TITLE =
    "preferences.applynextdoctitle";

  public final static String PREFERENCES_PARSERWARNINGSLABEL =
    "preferences.parserwarningslabel";

  /**
   * Label for the invalid locations warnings setting.
   */
  public final static String PREFERENCES_INVALIDLOCATIONSWARNINGSLABEL =
    "preferences.invalidlocationswarningslabel";

  public final static String PREFERENCES_SHOWSPLASHLABEL =
    "preferences.showsplashlabel";

  public final static String PREFERENCES_MAXNUMRECENTLYUSEDLABEL =
    "preferences.maxnumrecentlyusedlabel";

  public final static String PREFERENCES_MAXNUMRECENTLYUSED_INVALID =
    "preferences.maxnumrecentlyused.invalid";

  public final static String PREFERENCES_INVALID_TITLE =
    "preferences.invalid.title";

  public final static String PREFERENCES_EDITORPANETABTITLE =
    "preferences.editorpanetabtitle";

  public final static String PREFERENCES_FONTFAMILYLABEL =
    "preferences.fontfamilylabel";

  public final static String PREFERENCES_FONTSIZELABEL =
    "preferences.fontsizelabel";

  public final static String PREFERENCES_FONTBORDERLABEL =
    "preferences.fontborderlabel";

  /**
   * The 'Chooseelement border' border in the editor pane
   */
  public final static String PREFERENCES_CHOOSEELEMENTBORDERBORDERLABEL =
    "preferences.chooseelementborderborderlabel";

  /**
   * Distinct from PREFERENCES_CHOOSEELEMENTBORDERLABEL further down, whose key uses underscores;
   * swapping the two constants yields a different entry.
   */
  public final static String PREFERENCES_CHOOSEELEMENTBORDER_LABEL =
    "preferences.chooseelementborder.label";

  /**
   * Border type.
   */
  public final static String PREFERENCES_CHOOSEELEMENTBORDER_THIN_LABEL =
    "preferences.chooseelementborder.thin.label";

  /**
   * Border type.
   */
  public final static String PREFERENCES_CHOOSEELEMENTBORDER_3D_LABEL =
    "preferences.chooseelementborder.3d.label";

  /**
   * This key and the three after it are separated by underscores rather than dots. The bundle
   * entries must use the same separators, since a dotted spelling is a different key.
   */
  public final static String PREFERENCES_CHOOSEELEMENTBORDERLABEL =
    "preferences_chooseelementborderlabel";

  public final static String PREFERENCES_CHOOSEELEMENT_LABEL =
    "preferences_chooseelement_label";

  public final static String PREFERENCES_CHOOSEELEMENTMENU_LABEL =
    "preferences_chooseelementmenu_label";

  public final static String PREFERENCES_CHOOSEELEMENTDIALOG_LABEL =
    "preferences_chooseelementdialog_label";

  /**
   * Label in preferences for the fall back CSS
   */
  public final static String PREFERENCES_CSSFALLBACK_LABEL =
    "preferences.cssfallback.label";

  /**
   * Message shown just before the fall-back CSS is applied
   */
  public final static String SHOW_LOAD_FALLBACK_CSS_MSG =
    "show.load.fallback.css.msg";

  /**
   * Checkbox message at fall back
   */
  public final static String SHOW_LOAD_FALLBACK_CSS_CHECK_MSG =
    "show.load.fallback.css.check.msg";

  /**
   * Title of the show dialog
   */
  public final static String SHOW_LOAD_FALLBACK_CSS_TITLE =
    "show.load.fallback.css.title";

  /**
   * Message shown when loading the fall-back CSS failed
   */
  public final static String LOAD_FALLBACK_CSS_FAILED =
    "load.fallback.css.failed";

  public final static String PREFERENCES_XSLTTABTITLE =
    "preferences.xslttabtitle";

  public final static String PREFERENCES_BROWSERLABEL =
    "preferences.browserlabel";

  public final static String PREFERENCES_EXTERNALBROWSERLABEL =
    "preferences.externalbrowserlabel";

  public final static String PREFERENCES_INTERNALBROWSERLABEL =
    "preferences.internalbrowserlabel";

  public final static String PREFERENCES_XSLTPROCESSORLABEL =
    "preferences.xsltprocessorlabel";

  public final static String PREFERENCES_JAXPXSLTLABEL =
    "preferences.jaxpxsltlabel";

  public final static String PREFERENCES_SAXONXSLTLABEL =
    "preferences.saxonxsltlabel";

  public final static String PREFERENCES_XMLUITABTITLE =
    "preferences.xmluitabtitle";

  /**
   * Border in the preferences dialog to border all white spaces settings
   */
  public final static String PREFERENCES_XMLWHITESPACES_BORDER_LABEL =
    "preferences.xmlwhitespaces.border.label";

  /**
   * Label in the whitespace section in the XML tab
   */
  public final static String PREFERENCES_XMLWHITESPACES_TYPE_INDENT =
    "preferences.xmlwhitespaces.type.indent";

  /**
   * Label in the whitespace section in the XML tab
   */
  public final static String PREFERENCES_XMLWHITESPACES_TYPE_INDENT_ATTR =
    "preferences.xmlwhitespaces.type.indent.attr";

  /**
   * Label in the whitespace section in the XML tab
   */
  public final static String PREFERENCES_XMLWHITESPACES_TYPE_NONE =
    "preferences.xmlwhitespaces.type.none";

  /**
   * Label in the whitespace section in the XML tab
   */
  public final static String PREFERENCES_XMLWHITESPACES_TYPE_LABEL =
    "preferences.xmlwhitespaces.type.label";

  /**
   * Label for amount of spaces
   */
  public final static String PREFERENCES_XMLWHITESPACES_AMOUNT_LABEL =
    "preferences.xmlwhitespaces.amount.label";

  /**
   * Whether fixed attributes should be shown or not
   */
  public final static String PREFERENCES_SHOWFIXEDATTRIBUTESLABEL =
    "preferences.showfixedattributeslabel";

  /**
   * Max line length of xml output
   */
  public final static String PREFERENCES_XMLMAXLINELENGTH_LABEL =
    "preferences.xmlmaxlinelength.label";

  /**
   * The 'Defaults' tab
   */
  public final static String PREFERENCES_DEFAULTTABTITLE =
    "preferences.defaulttab.title";

  /**
   * Check box in dialog for checking the default grammar file
   */
  public final static String PREFERENCES_DEFAULT_GRAMMAR_CHECK =
    "preferences.defaulttab.grammar.check";

  /**
   * Prefix text label for grammar file textfield
   */
  public final static String PREFERENCES_DEFAULT_GRAMMAR_TEXT =
    "preferences.defaulttab.grammar.text";

  /**
   * Button for choosing a default grammar
   */
  public final static String PREFERENCES_DEFAULT_GRAMMAR_BUTTON =
    "preferences.defaulttab.grammar.button";

  /**
   * Check box in dialog for applying the default grammar file on all documents
   */
  public final static String PREFERENCES_DEFAULT_GRAMMAR_ALWAYS =
    "preferences.defaulttab.grammar.always";

  /**
   * Check box in dialog for checking the default CSS file
   */
  public final static String PREFERENCES_DEFAULT_CSS_CHECK =
    "preferences.defaulttab.css.check";

  /**
   * Prefix text label for CSS file textfield
   */
  public final static String PREFERENCES_DEFAULT_CSS_TEXT =
    "preferences.defaulttab.css.text";

  /**
   * Button for choosing a default CSS
   */
  public final static String PREFERENCES_DEFAULT_CSS_BUTTON =
    "preferences.defaulttab.css.button";

  /**
   * Check box in dialog for applying the default CSS file on all documents
   */
  public final static String PREFERENCES_DEFAULT_CSS_ALWAYS =
    "preferences.defaulttab.css.always";

  /**
   * Label for showing the fall-back CSS message
   */
  public final static String PREFERENCES_SHOW_LOAD_FALLBACK_CSS =
    "preferences.show.load.fallback.css";

  public final static String PREFERENCES_XMLTABTITLE =
    "preferences.xmltabtitle";

  public final static String PREFERENCES_XMLTREE_BORDER_LABEL =
    "preferences.xmltree.border.label";

  /**
   * Label for shortening text nodes
   */
  public final static String PREFERENCES_TREETEXTLABEL =
    "preferences.treetextlabel";

  /**
   * Label for text node fragment
   */
  public final static String PREFERENCES_TREETEXTFRAGMENTLABEL =
    "preferences.treetextfragmentlabel";

  public final static String PREFERENCES_TREEICONSVISIBLELABEL =
    "preferences.treeiconsvisiblelabel";

  /**
   * Label for treating systemids
   */
  public final static String PREFERENCES_RELATIVE_SYSTEMIDS =
    "preferences.relative.systemids";

  /**
   * Label for treating systemids
   */
  public final static String PREFERENCES_RELATIVE_SYSTEMIDS_RELATIVE =
    "preferences.relative.systemids.relative";

  /**
   * Label for treating systemids
   */
  public final static String PREFERENCES_RELATIVE_SYSTEMIDS_ABSOLUTE =
    "preferences.relative.systemids.absolute";

  /**
   * Label for treating systemids
   */
  public final static String PREFERENCES_RELATIVE_SYSTEMIDS_LEAVEASIS =
    "preferences.relative.systemids.leaveasis";

  /**
   * Label for treating systemids
   */
  public final static String PREFERENCES_RELATIVE_SYSTEMIDS_PATH =
    "preferences.relative.systemids.path";

  public final static String PREFERENCES_STYLESHEETPI_LABEL =
    "preferences.stylesheetpi.label";

  public final static String PREFERENCES_STYLESHEETPI_NEVER =
    "preferences.stylesheetpi.never";

  public final static String PREFERENCES_STYLESHEETPI_ALWAYS =
    "preferences.stylesheetpi.always";

  /**
   * Update prefs
   */
  public final static String PREFERENCES_STYLESHEETPI_IFDEFAULT =
    "preferences.stylesheetpi.ifdefault";

  /**
   * Update prefs in file dialog
   */
  public final static String PREFERENCES_STYLESHEETPI_UPDATE_AUTO =
    "preferences.stylesheetpi.update.auto";

  public final static String PREFERENCES_WINDOWSREGISTRY_LABEL =
    "preferences.windowsregistry.label";

  public final static String PREFERENCES_XMLPARSER_LABEL =
    "preferences.xmlparser.label";

  public final static String PREFERENCES_XMLPARSER_XML4J =
    "preferences.xmlparser.xml4j";

  public final static String PREFERENCES_XMLPARSER_XERCES =
    "preferences.xmlparser.xerces";

  public final static String PREFERENCES_XML_KEEPVALID =
    "preferences.xml.keepvalid";

  /**
   * Label used to describe fixed attributes per element when printing.
   */
  public final static String PREFERENCES_PRINT_FIXED_ATTRIBUTES =
    "preferences.print.fixed.attributes";

  /**
   * String in the document settings dialogue
   */
  public final static String PREFERENCES_PRINT_EMPTY_TAGS =
    "preferences.print.empty.tags";

  /**
   * Sort attributes in preferences
   */
  public final static String PREFERENCES_PRINT_ATTRIBUTES_SORTED =
    "preferences.print.attributes.sorted";

  /**
   * Default values for attributes while saving
   */
  public final static String PREFERENCES_PRINT_DEFAULTVALUES_ATTRIBUTES =
    "preferences.print.defaultvalues.attributes";

  /**
   * Whether we copy information from DTD to XML in prefs dialog.
   */
  public final static String PREFERENCES_X_COPY_LABEL =
    "preferences.x.copy.label";

  /**
   * Whether we use Accessibility API.
   */
  public final static String PREFERENCES_USE_AA_LABEL =
    "preferences.use.aa.label";

  public final static String PREFERENCES_CENTERINGCURSORLABEL =
    "preferences.centeringcursorlabel";

  /**
   * Warning that plugins are locked
   */
  public final static String PREFERENCES_PLUGINS_LOCKED_MESSAGE =
    "preferences.plugins.locked.message";

  public final static String PREFERENCES_NETWORKTABTITLE =
    "preferences.networktabtitle";

  public final static String PREFERENCES_PLUGINDIRSTABTITLE =
    "preferences.plugindirstabtitle";

  public final static String PREFERENCES_CATALOGSTABTITLE =
    "preferences.catalogstabtitle";

  /**
   * Border label telling the catalogs will be used to override those of the
   * plugins
   */
  public final static String PREFERENCES_CATALOGSOVERRIDE_BORDER_LABEL =
    "preferences.catalogsoverride.border.label";

  public final static String PREFERENCES_CATALOGSOVERRIDE_LABEL =
    "preferences.catalogsoverride.label";

  /**
   * Whether document settings overriding the default settings or not.
   */
  public final static String PREFERENCES_DOCUMENT_OVERRIDE_DEFAULTS =
    "preferences.document.override.defaults";

  /**
   * Line break label.
   */
  public final static String PREFERENCES_ENDOFLINETYPE_LABEL =
    "preferences_endoflinetype.label";

  /**
   * Platform line ends.
   */
  public final static String PREFERENCES_ENDOFLINETYPE_PLATFORM =
    "preferences_endoflinetype.platform";

  /**
   * Windows line ends.
   */
  public final static String PREFERENCES_ENDOFLINETYPE_DOS =
    "preferences_endoflinetype.dos";

  /**
   * Unix line ends.
   */
  public final static String PREFERENCES_ENDOFLINETYPE_UNIX =
    "preferences_endoflinetype.unix";

  /**
   * Mac line ends.
   */
  public final static String PREFERENCES_ENDOFLINETYPE_MAC =
    "preferences_endoflinetype.mac";

  /**
   * Remove from dictionary.
   */
  public final static String PREFERENCES_SPELLCHECKER_REMOVE =
    "preferences.spellchecker.remove.from.dictionary";

  /**
   * Add in dictionary.
   */
  public final static String PREFERENCES_SPELLCHECKER_ADD =
    "preferences.spellchecker.add.in.dictionary";

  /**
   * Main Spell-checker dictionaries.
   */
  public final static String PREFERENCES_SPELLCHECKER_MAIN_DICO =
    "preferences.spellchecker.main.dictionaries";

  /**
   * User Spell-checker dictionaries.
   */
  public final static String PREFERENCES_SPELLCHECKER_USER_DICO =
    "preferences.spellchecker.user.dictionaries";

  /**
   * Create new user Spell-checker dictionaries.
   */
  public final static String PREFERENCES_SPELLCHECKER_CREATE =
    "preferences.spellchecker.user.create";

  public final static String EDITPIFRAME_DIALOGTITLE =
    "editpiframe.dialogtitle";

  public final static String EDITPIFRAME_OKBUTTON =
    "editpiframe.okbutton";

  public final static String EDITPIFRAME_CANCELBUTTON =
    "editpiframe.cancelbutton";

  public final static String EDITPIFRAME_TARGETLABEL =
    "editpiframe.targetlabel";

  public final static String EDITPIFRAME_DATALABEL =
    "editpiframe.datalabel";

  public final static String EDITPROLOGPIFRAME_DIALOGTITLE =
    "editprologpiframe.dialogtitle";

  public final static String EDITPROLOGPIFRAME_OKBUTTON =
    "editprologpiframe.okbutton";

  public final static String EDITPROLOGPIFRAME_CANCELBUTTON =
    "editprologpiframe.cancelbutton";

  public final static String EDITPROLOGPIFRAME_EDITMENULABEL =
    "editprologpiframe.editmenulabel";

  public final static String EDITPROLOGPIFRAME_MENUADDLABEL =
    "editprologpiframe.menuaddlabel";

  public final static String EDITPROLOGPIFRAME_MENUDELLABEL =
    "editprologpiframe.menudellabel";

  public final static String EDITPROLOGPIFRAME_TARGETLABEL =
    "editprologpiframe.targetlabel";

  public final static String EDITPROLOGPIFRAME_DATALABEL =
    "editprologpiframe.datalabel";

  public final static String EDITPROLOGPIFRAME_SELECT_ONE =
    "editprologpiframe.select.one";

  public final static String EDITPROLOGPIFRAME_ADDPI_QUESTION =
    "editprologpiframe.addpi.question";

  public final static String EDITPROLOGPIFRAME_ADDPI_TITLE =
    "editprologpiframe.addpi.title";

  public final static String EDITPROLOGPIFRAME_ADDPI_NONAME =
    "editprologpiframe.addpi.noname";

  public final static String EDITPROLOGPIFRAME_DELPI_QUESTION =
    "editprologpiframe.delpi.question";

  public final static String EDITPROLOGPIFRAME_DELPI_TITLE =
    "editprologpiframe.delpi.title";

  /**
   * String in dialog menu for choice between Stylesheet and other PIs.
   */
  public final static String EDITPROLOGPIFRAME_MENUSPILABEL =
    "editprologpiframe.menuspilabel";

  /**
   * String in dialog menu for choice other PIs.
   */
  public final static String EDITPROLOGPIFRAME_MENUALTSPILABEL =
    "editprologpiframe.menualtspilabel";

  public final static String SANDRFRAME_DIALOGTITLE =
    "sandrframe.dialogtitle";

  public final static String SANDRFRAME_WRAPAROUND =
    "sandrframe.wraparound";

  public final static String SANDRFRAME_FINDNEXTBUTTON =
    "sandrframe.findnextbutton";

  public final static String SANDRFRAME_REPLACEBUTTON =
    "sandrframe.replacebutton";

  public final static String SANDRFRAME_REPLACENEXTBUTTON =
    "sandrframe.replacenextbutton";

  public final static String SANDRFRAME_REPLACEALLBUTTON =
    "sandrframe.replaceallbutton";

  public final static String SANDRFRAME_CLOSEBUTTON =
    "sandrframe.closebutton";

  public final static String SANDRFRAME_SEARCHLABEL =
    "sandrframe.searchlabel";

  public final static String SANDRFRAME_REPLACELABEL =
    "sandrframe.replacelabel";

  public final static String SANDRFRAME_DIRECTIONLABEL =
    "sandrframe.directionlabel";

  public final static String SANDRFRAME_DIRECTIONUP =
    "sandrframe.directionup";

  public final static String SANDRFRAME_DIRECTIONDOWN =
    "sandrframe.directiondown";

  public final static String SANDRFRAME_REGEXPLABEL =
    "sandrframe.regexplabel";

  public final static String SANDRFRAME_CASELABEL =
    "sandrframe.caselabel";

  /**
   * Label for the option 'on'
   */
  public final static String SANDRFRAME_ON_LABEL =
    "sandrframe.on.label";

  /**
   * Label for the option 'on' - 'text'
   */
  public final static String SANDRFRAME_ON_TEXT =
    "sandrframe.on.text";

  /**
   * Label for the option 'on' - 'attributevalue'
   */
  public final static String SANDRFRAME_ON_ATTR_VALUE =
    "sandrframe.on.attr.value";

  /**
   * Label for the option 'on' - 'attributename'
   */
  public final static String SANDRFRAME_ON_ATTR_NAME =
    "sandrframe.on.attr.name";

  /**
   * Label for the option 'on' - 'elementnames'
   */
  public final static String SANDRFRAME_ON_ELEM_NAME =
    "sandrframe.on.elem.name";

  public final static String ELEMENTSELECTION_MENUTITLE =
    "elementselection.menutitle";

  public final static String ELEMENTSELECTION_CUT =
    "elementselection.cut";

  public final static String ELEMENTSELECTION_COPY =
    "elementselection.copy";

  public final static String ELEMENTSELECTION_PASTE =
    "elementselection.paste";

  public final static String ELEMENTSELECTION_PASTE_AFTER =
    "elementselection.paste.after";

  public final static String ELEMENTSELECTION_PASTE_IN =
    "elementselection.paste.in";

  public final static String ELEMENTSELECTION_PASTE_AFTER_SO =
    "elementselection.paste.after.so";

  public final static String ELEMENTSELECTION_PASTE_IN_SO =
    "elementselection.paste.in.so";

  public final static String ELEMENTSELECTION_DELETE =
    "elementselection.delete";

  public final static String ELEMENTSELECTION_COPYCURRENTELEMENT =
    "elementselection.copycurrentelement";

  public final static String ELEMENTSELECTION_INSERTELEMENT =
    "elementselection.insertelement";

  public final static String ELEMENTSELECTION_SHOWATTRIBUTESDIALOG =
    "elementselection.showattributesdialog";

  public final static String ELEMENTSELECTION_INFO =
    "elementselection.info";

  /**
   * Title of the Memory Monitor dialog
   */
  public final static String MEMORYMONITOR_TITLE =
    "memorymonitor.title";

  /**
   * Close button in the memory monitor
   */
  public final static String MEMORYMONITOR_BUTTONS_CLOSE =
    "memorymonitor.buttons.close";

  /**
   * Title in the dialogue for choosing an element
   */
  public final static String CHOOSEELEMENT_DIALOGTITLE =
    "chooseelement.dialogtitle";

  /**
   * OK button for the Helptracker
   */
  public final static String HELPTRACKER_OK =
    "helptracker.ok";

  /**
   * Title of the Helptracker
   */
  public final static String HELPTRACKER_TITLE =
    "helptracker.title";

  /**
   * Title of the Viwe Source dialog
   */
  public final static String VIEWSOURCEDIALOG_TITLE =
    "viewsourcedialog.title";

  public final static String DOCUMENTINFO_DIALOGTITLE =
    "documentinfo.dialogtitle";

  public final static String DOCUMENTINFO_NONE =
    "documentinfo.none";

  public final static String DOCUMENTINFO_CLOSEBUTTON =
    "documentinfo.closebutton";

  public final static String DOCUMENTINFO_FILENAMELABEL =
    "documentinfo.filenamelabel";

  public final static String DOCUMENTINFO_DTDPUBLICIDLABEL =
    "documentinfo.dtdpublicidlabel";

  public final static String DOCUMENTINFO_DTDSYSTEMIDLABEL =
    "documentinfo.dtdsystemidlabel";

  public final static String DOCUMENTINFO_ENCODINGLABEL =
    "documentinfo.encodinglabel";

  public final static String DOCUMENTINFO_CSSLABEL =
    "documentinfo.csslabel";

  public final static String DOCUMENTINFO_XMLVERSIONLABEL =
    "documentinfo.xmlversionlabel";

  /**
   * CSS style sheet contains a syntax error
   */
  public final static String CSS_ERROR =
    "css.error";

  /**
   * CSS style sheet contains a syntax error, maybe reference to non-existing
   * file
   */
  public final static String CSS_CONTAINS_ERROR =
    "css.contains.error";

  /**
   * CSS style sheet could not be found
   */
  public final static String CSS_NOT_FOUND =
    "css.not.found";

  /**
   * String describing that an element cannot be parsed because it has no
   * element declarations.
   */
  public final static String PARSER_GRAMMAR_NOELEMENTDECLS =
    "parser.grammar.noelementdecls";

  /**
   * String describing plugin listing string.
   */
  public final static String LISTPLUGINS_TITLE =
    "listplugins.title";

  /**
   * String describing plugin listing string.
   */
  public final static String LISTPLUGINS_DESCRIPTION =
    "listplugins.description";

  /**
   * String describing plugin listing string.
   */
  public final static String LISTPLUGINS_LIST =
    "listplugins.list";

  /**
   * Yes Button.
   */
  public final static String GLOBAL_YES =
    "global.yes";

  /**
   * No Button.
   */
  public final static String GLOBAL_NO =
    "global.no";

  /**
   * Cancel Button.
   */
  public final static String GLOBAL_CANCEL =
    "global.cancel";

  /**
   * Ok Button.
   */
  public final static String GLOBAL_OK =
    "global.ok";

  /**
   * Close Button.
   */
  public final static String GLOBAL_CLOSE =
    "global.close";

  /**
   * [Warning] string.
   */
  public final static String GLOBAL_WARNING =
    "global.warning";

  /**
   * Name for debug menu.
   */
  public final static String DEBUGMENU_NAME =
    "debug";

  /**
   * Label for debug menu.
   */
  public final static String DEBUGMENU_LABEL =
    "debugLabel";

  /**
   * Name for debug menu in preferences.
   */
  public final static String PREF_DEBUGMENU_LABEL =
    "preferences.showdebugmenu";

  /**
   * Preferences label.
   */
  public final static String PREF_DOUBLEBUFFER_LABEL =
    "pref.doublebuffer.label";

  /**
   * Preferences label.
   */
  public final static String PREF_BACKINGSTORE_TREE_LABEL =
    "pref.backingstore.tree.label";

  /**
   * Preferences label.
   */
  public final static String PREF_BACKINGSTORE_PANE_LABEL =
    "pref.backingstore.pane.label";

  /**
   * Preferences label.
   */
  public final static String PREF_DO_BACKUP_LABEL =
    "pref.do.backup.label";

  /**
   * Preferences label.
   */
  public final static String PREF_EXT_BACKUP_LABEL =
    "pref.ext.backup.label";

  /**
   * Preferences label.
   */
  public final static String PREF_AUTOSAVE_LABEL =
    "pref.autosave.label";

  /**
   * Preferences label.
   */
  public final static String PREF_AUTOSAVE2_LABEL =
    "pref.autosave2.label";

  /**
   * 'Saving' Label in status bar
   */
  public final static String SAVING =
    "xmleditor.statustext.saving";

  /**
   * The helpid can't be found
   */
  public static final String HELPID_MESSAGE =
    "HELPID_MESSAGE";

  /**
   * The title of the dialog for a helpid that can't be found
   */
  public static final String HELPID_TITLE =
    "HELPID_TITLE";

  /**
   * String used to report undo and redo events.
   */
  public static final String ULTIMATE_DOCUMENT_EVENT_STRING =
    "ultimate.document.event.string";

  /**
   * String used to report insertable element string.
   */
  public static final String INSERTABLE_ELEMENT_INFO_STRING =
    "insertable.element.info.string";

  /**
   * Error string when there is no grammar file.
   */
  public static final String XMLDOCUMENT_ERROR_NO_GRAMMAR =
    "xmldocument.error.no.grammar";

  /**
   * Tells file is being created.
   */
  public static final String XMLDOCUMENT_CREATING_XML =
    "xmldocument.creating.xml";

  /**
   * Error string when there is creating XML threw an error.
   */
  public static final String XMLDOCUMENT_CREATE_ERROR_INTERNAL =
    "xmldocument.create.error.internal";

  /**
   * Error string when there is creating XML was canceled.
   */
  public static final String XMLDOCUMENT_CREATE_ERROR_CANCEL =
    "xmldocument.create.error.cancel";

  /**
   * Error string when there is creating XML was interrupted.
   */
  public static final String XMLDOCUMENT_CREATE_ERROR_INTERRUPTED =
    "xmldocument.create.error.interrupted";

  /**
   * The editor pane you see now
   */
  public final static String HELPID_EDITOR_PANE =
    "HELPID_EDITOR_PANE";

  /**
   * Next page label.
   */
  public static final String PRINT_PREVIEW_NEXT_PAGE =
    "print.preview.next.page";

  /**
   * Previous page label.
   */
  public static final String PRINT_PREVIEW_PREVIOUS_PAGE =
    "print.preview.previous.page";

  /**
   * Zoom in label.
   */
  public static final String PRINT_PREVIEW_ZOOM_IN =
    "print.preview.zoom.in";

  /**
   * Zoom out label.
   */
  public static final String PRINT_PREVIEW_ZOOM_OUT =
    "print.preview.zoom.out";

  /**
   * First page label.
   */
  public static final String PRINT_PREVIEW_FIRST_PAGE =
    "print.preview.first.page";

  /**
   * Last page label.
   */
  public static final String PRINT_PREVIEW_LAST_PAGE =
    "print.preview.last.page";

  /**
   * Quit label.
   */
  public static final String PRINT_PREVIEW_QUIT =
    "print.preview.quit";

  /**
   * Print label.
   */
  public static final String PRINT_PREVIEW_PRINT =
    "print.preview.print";

  /**
   * Page setup label.
   */
  public static final String PRINT_PREVIEW_PAGES_SETUP =
    "print.preview.pages.setup";

  /**
   * Page label.
   */
  public static final String PRINT_PREVIEW_PAGE_LABEL =
    "print.preview.page.label";

  /**
   * Of label.
   */
  public static final String PRINT_PREVIEW_PAGE_OF =
    "print.preview.page.of";

  /**
   * Next page tooltip.
   */
  public static final String PRINT_PREVIEW_NEXT_PAGE_TOOLTIP =
    "print.preview.next.page.tooltip";

  /**
   * Previous page tooltip.
   */
  public static final String PRINT_PREVIEW_PREVIOUS_PAGE_TOOLTIP =
    "print.preview.previous.page.tooltip";

  /**
   * Zoom in tooltip.
   */
  public static final String PRINT_PREVIEW_ZOOM_IN_TOOLTIP =
    "print.preview.zoom.in.tooltip";

  /**
   * Zoom out tooltip.
   */
  public static final String PRINT_PREVIEW_ZOOM_OUT_TOOLTIP =
    "print.preview.zoom.out.tooltip";

  /**
   * First page tooltip.
   */
  public static final String PRINT_PREVIEW_FIRST_PAGE_TOOLTIP =
    "print.preview.first.page.tooltip";

  /**
   * Last page tooltip.
   */
  public static final String PRINT_PREVIEW_LAST_PAGE_TOOLTIP =
    "print.preview.last.page.tooltip";

  /**
   * Quit tooltip.
   */
  public static final String PRINT_PREVIEW_QUIT_TOOLTIP =
    "print.preview.quit.tooltip";

  /**
   * Print tooltip.
   */
  public static final String PRINT_PREVIEW_PRINT_TOOLTIP =
    "print.preview.print.tooltip";

  /**
   * Pages setup tooltip.
   */
  public static final String PRINT_PREVIEW_PAGES_SETUP_TOOLTIP =
    "print.preview.pages.setup.tooltip";

  /**
   * Page setup dialog title.
   */
  public static final String PAGE_SETUP_DIALOG_TITLE =
    "page.setup.dialog.title";

  /**
   * Ok button label.
   */
  public static final String PAGE_SETUP_DIALOG_ACCEPT =
    "page.setup.dialog.accept";

  /**
   * Cancel button label.
   */
  public static final String PAGE_SETUP_DIALOG_CANCEL =
    "page.setup.dialog.cancel";

  /**
   * Paper size label.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_SIZE =
    "page.setup.dialog.paper.size";

  /**
   * Height label.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_SIZE_HEIGHT =
    "page.setup.dialog.paper.size.height";

  /**
   * Width label.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_SIZE_WIDTH =
    "page.setup.dialog.paper.size.width";

  /**
   * Title of the border around the paper size icons.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_SIZE_TITLE =
    "page.setup.dialog.paper.size.title";

  /**
   * Paper orientation label.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_ORIENTATION =
    "page.setup.dialog.paper.orientation";

  /**
   * Title of the border around the paper orientation icons.
   */
  public static final String PAGE_SETUP_DIALOG_PAPER_ORIENTATION_TITLE =
    "page.setup.dialog.paper.orientation.title";

  /**
   * Left label.
   */
  public static final String PAGE_SETUP_DIALOG_LEFT_MARGIN =
    "page.setup.dialog.left.margin";

  /**
   * Right label.
   */
  public static final String PAGE_SETUP_DIALOG_RIGHT_MARGIN =
    "page.setup.dialog.right.margin";

  /**
   * Top label.
   */
  public static final String PAGE_SETUP_DIALOG_TOP_MARGIN =
    "page.setup.dialog.top.margin";

  /**
   * Bottom label.
   */
  public static final String PAGE_SETUP_DIALOG_BOTTOM_MARGIN =
    "page.setup.dialog.bottom.margin";

  /**
   * Margins border title.
   */
  public static final String PAGE_SETUP_DIALOG_MARGINS_TITLE =
    "page.setup.dialog.margins.title";

  /**
   * Display page label.
   */
  public static final String PAGE_SETUP_DIALOG_DISPLAY_PAGE =
    "page.setup.dialog.display.page";

  /**
   * Message stating that no renderer selected
   */
  public static final String PRINT_RENDERER_MESSAGE =
    "print.renderer.message";

  /**
   * Title of the dialog.
   */
  public final static String XPATHDIALOG_DIALOGTITLE =
    "xpathdialog.dialogtitle";

  /**
   * 'Expression:' label.
   */
  public final static String XPATHDIALOG_EXPRESSIONLABEL =
    "xpathdialog.expressionlabel";

  /**
   * 'Execute' button
   */
  public final static String XPATHDIALOG_EXECUTEBUTTON =
    "xpathdialog.executebutton";

  /**
   * Label to load all namespaces used in the document.
   */
  public final static String XPATHDIALOG_LOADNAMESPACESBUTTON =
    "xpathdialog.loadnamespacesbutton";

  /**
   * Name of a column.
   */
  public final static String XPATHDIALOG_PREFIX_COLUMN =
    "xpathdialog.prefix.column";

  /**
   * Name of a column.
   */
  public final static String XPATHDIALOG_NAMESPACE_COLUMN =
    "xpathdialog.namespace.column";

  /**
   * Button to add a new row in text.
   */
  public final static String XPATHDIALOG_ADDROWBUTTON =
    "xpathdialog.addrowbutton";

  /**
   * Button to delete a selected row in table.
   */
  public final static String XPATHDIALOG_DELROWBUTTON =
    "xpathdialog.delrowbutton";

  /**
   * Name of the 'Query' tab.
   */
  public final static String XPATHDIALOG_QUERYTABTITLE =
    "xpathdialog.querytabtitle";

  /**
   * Name of the 'Namespaces' tab.
   */
  public final static String XPATHDIALOG_NAMESPACESTABTITLE =
    "xpathdialog.namespacestabtitle";

  /**
   * String saying returned value is a Document node.
   */
  public final static String XPATHDIALOG_DOCUMENTNODESTRING =
    "xpathdialog.documentnodestring";

  /**
   * String saying returned value is a Number type value.
   */
  public final static String XPATHDIALOG_NUMBERNODESTRING =
    "xpathdialog.numbernodestring";

  /**
   * String saying returned value is a String type value.
   */
  public final static String XPATHDIALOG_STRINGNODESTRING =
    "xpathdialog.stringnodestring";

  /**
   * String saying returned value is a Boolean type value.
   */
  public final static String XPATHDIALOG_BOOLEANNODESTRING =
    "xpathdialog.booleannodestring";

  /**
   * String saying returned value is an unknow type value.
   */
  public final static String XPATHDIALOG_UNKNOWNNODESTRING =
    "xpathdialog.unknownnodestring";

  /**
   * String saying returned value is an Element Node.
   */
  public final static String XPATHDIALOG_ELEMENTNODESTRING =
    "xpathdialog.elementnodestring";

  /**
   * String saying returned value is an Attribute Node.
   */
  public final static String XPATHDIALOG_ATTRIBUTENODESTRING =
    "xpathdialog.attributenodestring";

  /**
   * String saying returned value is an Namespace Node.
   */
  public final static String XPATHDIALOG_NAMESPACENODESTRING =
    "xpathdialog.namespacenodestring";

  /**
   * String saying a word is repeated twice (or more) in the document.
   * {0} is the word.
   */
  public static final String SPELLCHECKER_REMOVED_DOUBLED_WORD =
    "spellchecker.remove.doubled.word";

  /**
   * String of ignore-all button.
   */
  public static final String SPELLCHECKER_IGNORE_ALL =
    "spellchecker.ignore.all";

  /**
   * Add in dictionary string.
   */
  public static final String SPELLCHECKER_ADD =
    "spellchecker.add.in.dictionary";

  /**
   * Spell-checker dialogue title.
   */
  public static final String SPELLCHECKER_TITLE =
    "spellchecker.title";

  /**
   * String telling the word is not in dictionaries. {0} is the document
   * spelling language.
   */
  public static final String SPELLCHECKER_NOT_IN_DICTIONARY =
    "spellchecker.not.in.dictionary";

  /**
   * String describing the panel components.
   */
  public static final String SPELLCHECKER_NOT_IN_DICTIONARY_TOOLTIP =
    "spellchecker.not.in.dictionary.tooltip";

  /**
   * String describing the word should be in this list.
   */
  public static final String SPELLCHECKER_SUGGESTION =
    "spellchecker.suggestion";

  /**
   * String that teh word will be added in specified user dictionary.
   */
  public static final String SPELLCHECKER_ADD_WORD_TO =
    "spellchecker.add.words.to";

  /**
   * String of the ignore button.
   */
  public static final String SPELLCHECKER_IGNORE =
    "spellchecker.ignore";

  /**
   * String describing the word be ignored for this time.
   */
  public static final String SPELLCHECKER_IGNORE_TOOLTIP =
    "spellchecker.ignore.tooltip";

  /**
   * String describing all occurrences of the word will be ignored.
   */
  public static final String SPELLCHECKER_IGNORE_ALL_TOOLTIP =
    "spellchecker.ignore.all.tooltip";

  /**
   * String describing a change will be done for the actual word.
   */
  public static final String SPELLCHECKER_CHANGE =
    "spellchecker.change";

  /**
   * String describing a change will be done for the actual word.
   */
  public static final String SPELLCHECKER_CHANGE_TOOLTIP =
    "spellchecker.change.tooltip";

  /**
   * String describing all changes will be done automatically.
   */
  public static final String SPELLCHECKER_CHANGE_ALL =
    "spellchecker.change.all";

  /**
   * String describing all changes will be done automatically.
   */
  public static final String SPELLCHECKER_CHANGE_ALL_TOOLTIP =
    "spellchecker.change.all.tooltip";

  /**
   * String proposing another suggestion list.
   */
  public static final String SPELLCHECKER_SUGGEST =
    "spellchecker.suggest";

  /**
   * String proposing another suggestion list.
   */
  public static final String SPELLCHECKER_SUGGEST_TOOLTIP =
    "spellchecker.suggest.tooltip";

  /**
   * String describing the word will be added in dictionnary.
   */
  public static final String SPELLCHECKER_ADD_TOOLTIP =
    "spellchecker.add.in.dictionary.tooltip";

  /**
   * String describing the correction will be aborted.
   */
  public static final String SPELLCHECKER_CANCEL =
    "spellchecker.cancel";

  /**
   * String describing the correction will be aborted.
   */
  public static final String SPELLCHECKER_CANCEL_TOOLTIP =
    "spellchecker.cancel.tooltip";

  /**
   * String change word by ...
   */
  public static final String SPELLCHECKER_CHANGE_TO =
    "spellchecker.change.to";

  /**
   * String change word by ... TOOLTIP
   */
  public static final String SPELLCHECKER_CHANGE_TO_TOOLTIP =
    "spellchecker.change.to.tooltip";

  /**
   * String ... describing a suggestion.
   */
  public static final String SPELLCHECKER_SUGGESTION_TOOLTIP =
    "spellchecker.suggestion.tooltip";

  /**
   * String describing an existing user dictionary.
   */
  public static final String SPELLCHECKER_USER_DIC_TOOLTIP =
    "spellchecker.user.dictionary.tooltip";

  /**
   * Title of UserDictionaryPanel dialog.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_TITLE =
    "spellchecker.edit.user.dictionary.title";

  /**
   * Label for the words of the user dictionary.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_WORDS =
    "spellchecker.edit.user.dictionary.words";

  /**
   * Label for the other words of the user dictionary.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_OTHER_WORDS =
    "spellchecker.edit.user.dictionary.other.words";

  /**
   * String describing the word will be ignored.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_IGNORE =
    "spellchecker.edit.user.dictionary.ignore";

  /**
   * String describing the words will be changed and replaced by one word.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_AUTO_CHANGE =
    "spellchecker.edit.user.dictionary.auto.change";

  /**
   * String describing the word that be changed.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_AUTO_CHANGE_OTHER =
    "spellchecker.edit.user.dictionary.auto.change.other.word";

  /**
   * String describing the word will be changed if ...
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_COND_CHANGE =
    "spellchecker.edit.user.dictionary.conditionally.change";

  /**
   * String describing the word that will be changed.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_COND_CHANGE_OTHER =
    "spellchecker.edit.user.dictionary.conditionally.change.other.word";

  /**
   * String describing the words will be excluded in any dictionaries.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_EXCLUDE =
    "spellchecker.edit.user.dictionary.exclude";

  /**
   * String describing the words will be added in this dictionary.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_ADD_WORD =
    "spellchecker.edit.user.dictionary.add.word";

  /**
   * String describing the words will be delete in this dictionary.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_DELETE_WORD =
    "spellchecker.edit.user.dictionary.delete.word";

  /**
   * String describing the current change settings will be ignored.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_DONE =
    "spellchecker.edit.user.dictionary.done";

  /**
   * String describing selected words will be edited.
   */
  public static final String SPELLCHECKER_EDIT_USER_DIC_SELECT =
    "spellchecker.edit.user.dictionary.select";

  /**
   * Message for the status pane when the initial
   * document cannot be parsed (no xml) for source pane.
   */
  public static final String SOURCEPANE_COULD_NOT_BE_REPARSED =
    "source.pane.could.not.be.parsed";

  /**
   * Message for the status pane when the document
   * is invalid.
   */
  public static final String SOURCEPANE_INVALID_DOC =
    "source.pane.invalid.doc";

  /**
   * Message string telling the user the editor will get back to previous document.
   */
  public static final String SOURCEPANE_REVERT_DOC =
    "source.pane.revert.doc";

  /**
   * Message for the status pane when document is parsing.
   */
  public static final String SOURCEPANE_PARSING =
    "source.pane.parsing";

  /**
   * Message for the status pane when the xml document
   * is valid.
   */
  public static final String SOURCEPANE_VALID =
    "source.pane.valid";

  /**
   * Message for the status pane when the xml document
   * well-formed but not valid i.e. a DTD is lacking.
   */
  public static final String SOURCEPANE_WELL_FORMED =
    "source.pane.well.formed";

  /**
   * Message for the dialogue box when the format of the title is not correct.
   */
  public final static String PLUGIN_USER_ERROR =
    "plugin.user.error";

  /**
   * Message used in dialog when there is no data in the clipboard.
   */
  public static final String SHOW_CLIPBOARD_EMPTY_MESSAGE =
    "show.clipboard.empty.message";

  /**
   * Title of the 'Empty Clipboard' dialogue
   */
  public static final String SHOW_CLIPBOARD_EMPTY_TITLE =
    "show.clipboard.empty.title";

  /**
   * Title of the 'Clipboard Contents' dialogue
   */
  public static final String SHOW_CLIPBOARD_XML_CONTENTS =
    "show.clipboard.xml.contents";

  /**
   * Title of the 'Clipboard Contents' dialogue
   */
  public static final String SHOW_CLIPBOARD_UNKNOWN_CONTENTS =
    "show.clipboard.unknown.contents";

  /**
   * Warning that the XMLEditor cannot get the clipboard data
   * because 'Some other object is owning the clipboard and
   * will not save the clipboard data'
   */
  public static final String SHOW_CLIPBOARD_IO_EXCEPTION =
    "show.clipboard.io.exception";

  /**
   * Warning that the XMLEditor cannot get the clipboard data
   * because 'There is no data matching the requested flavor'
   */
  public static final String SHOW_CLIPBOARD_FLAVOR_EXCEPTION =
    "show.clipboard.flavor.exception";

  /**
   * Warning that the XMLEditor cannot get the clipboard data
   * because 'No one is currently owning the clipboard'
   */
  public static final String SHOW_CLIPBOARD_STATE_EXCEPTION =
    "show.clipboard.state.exception";

  /**
   * Warning that the XMLEditor cannot get the clipboard data
   * because 'Clipboard does not support the XML data flavor'
   */
  public static final String SHOW_CLIPBOARD_UNABLE_TO_READ =
    "show.clipboard.unable.to.read";

  /**
   * Checkbox message in remove text node dialog.
   */
  public static final String SOURCEPANE_REMOVE =
    "source.pane.remove";

  /**
   * Checkbox message in insert text node dialog.
   */
  public static final String SOURCEPANE_INSERT =
    "source.pane.insert";

  /**
   * Checkbox message in replace text node dialog.
   */
  public static final String SOURCEPANE_REPLACE =
    "source.pane.replace";

  /**
   * Message while asking user what did he intend to do with some text that
   * cannot be parsed.
   */
  public final static String UNEXPECTED_TEXT_ASK_QUESTION =
    "unexpected.text.ask.question";

  /**
   * Title of the dialog while asking user what did he intend to do with some
   * text that cannot be parsed.
   */
  public final static String UNEXPECTED_TEXT_ASK_TITLE =
    "unexpected.text.ask.title";

  /**
   * Label of the menuitem used to intend with unexpected text to be ignore next.
   */
  public final static String UNEXPECTED_TEXT_IGNORE =
    "preferences_unexpectedtext.ignore";

  /**
   * Label of the menuitem used to intend with unexpected text to be char data.
   */
  public final static String UNEXPECTED_TEXT_AS_TEXT =
    "preferences_unexpectedtext.as.text";

  /**
   * Label of the menuitem used to intend with unexpected text to be a comment.
   */
  public final static String UNEXPECTED_TEXT_AS_COMMENT =
    "preferences_unexpectedtext.as.comment";

  /**
   * Message checking if user wants to resume last one.
   */
  public final static String XMLEDITOR_LAST_AUTOSAVE =
    "xmleditor.last.autosave";
  /**
   * String describing MorphonDocument.createValidRecursion(...) question [PART 1].
   */
  public final static String MORPHONDOCUMENT_CREATEVALIDRECURSION_QUESTIONPART1 =
    "morphondocument.createvalidrecursion.questionpart1";
  /**
   * String describing MorphonDocument.createValidRecursion(...) question [PART 2].
   */
  public final static String MORPHONDOCUMENT_CREATEVALIDRECURSION_QUESTIONPART2 =
    "morphondocument.createvalidrecursion.questionpart2";
  /**
   * Title for the createvalidrecursion question dialog.
   */
  public final static String MORPHONDOCUMENT_CREATEVALIDRECURSION_TITLE =
    "morphondocument.createvalidrecursion.title";

  /**
   * Resets the lookup state. Afterwards no bundle is registered and there is no default bundle, so
   * every key not covered by the overriding properties resolves to null until setDefaultResources
   * or addResources succeeds again. The class loader and the overriding properties are not reset.
   */
  public static void destroyInstance() {
    // Every field is static, so the new instance carries no state of its own and replacing it
    // changes only what getInstance returns. References to the old instance keep working and see
    // the same cleared tables.
    instance = new ResourceManager();
    // A fresh table rather than clear(); the old table object is simply dropped.
    bundlesByLocale = new Hashtable();
    defaultBundle = null;
  }
  /**
   * Return global instance with resources.
   */
  public static ResourceManager getInstance() {
    // Never null: the instance is created when the class is initialised and is replaced only by
    // destroyInstance.
    return instance;
  }

  /**
   * Set default resources using specified <code>Locale</code> and file
   * <code>name</code>.<br>
   */
  public static boolean setDefaultResources(Locale locale, String name) {
    // The default bundle is the fallback for every locale without a bundle of its own, and for
    // keys that a locale bundle lacks. It was loaded for the locale given here, not for whatever
    // locale a later lookup asks for.
    ResourceBundle rb = null;
    try {
      if (loader != null) {
        // getBundle does not accept a null loader (NullPointerException), hence the two-argument
        // call when none is set. The loader in effect at this moment is the one used; changing it
        // later does not reload this bundle.
        rb = ResourceBundle.getBundle(name, locale, loader);
      }
      else {
        // The two-argument form loads with the caller's class loader, which here is the loader of
        // ResourceManager.
        rb = ResourceBundle.getBundle(name, locale);
      }
    }
    catch (MissingResourceException mre) {
      // Reported on standard error and as false; no exception reaches the caller. getBundle throws
      // only after trying every candidate, including the JVM default locale and the base file, so
      // this means no properties file or class for name was found at all.
      System.err.println("loading of default properties file " +
                         name + " for lang_country: " + locale.getLanguage() + "_" +
                         locale.getCountry() + " not found");
      return false;
    }
    // Assigned only after a successful load, so a failed call keeps the previous default bundle in
    // place.
    defaultBundle = rb;
    return true;
  }

  /**
   * Add resources using specified <code>Locale</code> and file
   * <code>name</code>.<br>
   */
  public static boolean addResources(Locale locale, String name) {
    // Registers a bundle for one locale. Lookups use it only when they pass an equal Locale; every
    // other locale goes to the default bundle.
    ResourceBundle rb = null;
    try {
      if (loader != null) {
        rb = ResourceBundle.getBundle(name, locale, loader);
      }
      else {
        rb = ResourceBundle.getBundle(name, locale);
      }
    }
    catch (MissingResourceException mre) {
      // Same outcome as in setDefaultResources: the table is left unchanged, so an earlier bundle
      // for this locale, if any, stays registered.
      System.err.println("loading of properties file " +
                         name + " for lang_country: " + locale.getLanguage() + "_" +
                         locale.getCountry() + " not found");
      return false;
    }
    // Stored under the requested locale, replacing any bundle added earlier for an equal locale.
    // The bundle actually found may belong to another locale, because getBundle falls back through
    // the requested locale's candidates, then the JVM default locale's, then the base file.
    // Example: addResources(new Locale("de"), name) with only name_en.properties and
    // name.properties present, on a JVM whose default locale is English, stores the English bundle
    // under de.
    bundlesByLocale.put(locale, rb);
    return true;
  }

  /**
   * Removes resources using specified <code>Locale</code>.<br>
   */
  public static boolean removeResources(Locale locale) {
    // Removing a locale that was never added does nothing, and the result is true either way.
    // Afterwards, lookups for that locale use the default bundle. A null locale makes
    // Hashtable.remove throw NullPointerException.
    bundlesByLocale.remove(locale);
    return true;
  }

  /**
   * Get classloader for the resources.
   */
  public ClassLoader getClassLoader() {
    // Null until setClassLoader is called with a loader; while null, bundles load through this
    // class's own loader.
    return loader;
  }

  /**
   * Set classloader for the resources.
   */
  public void setClassLoader(ClassLoader classLoader) {
    // The field is static, so calling this on any instance changes loading for all of them. It
    // affects only later setDefaultResources and addResources calls; bundles already loaded are
    // kept. Passing null returns to loading through this class's own loader.
    loader = classLoader;
  }

  /**
   * Set properties that will never be overriden by resources.
   */
  public static void setOverridingProperties(Properties props) {
    // The reference is kept, not copied, so entries added to props later take effect on the next
    // lookup. Passing null turns overrides off.
    overridingProperties = props;
  }

  /**
   * Gives the resource a string looked up
   * in the given <code>Locale</code>.<br>
   */
  public static String getResourceString(Locale locale, String key) {
    // Stays null when the locale bundle misses and there is no default bundle; that null is then
    // what the method returns.
    String resString = null;
    // Overriding properties are checked before any bundle, so an entry there wins over every
    // bundle for every locale.
    if (overridingProperties != null) {
      // The locale plays no part here, so the same override applies whatever language is asked
      // for. Properties.getProperty also searches the defaults the Properties object was built
      // with. A null key throws NullPointerException at the first lookup that touches it.
      String p = overridingProperties.getProperty(key);
      // Any value present returns at once; only an absent key falls through to the bundles.
      if (p != null) {
        return p;
      }
    }
    // The table is keyed by the exact Locale passed to addResources and compared with equals, so
    // there is no language-only fallback here. Example: after addResources(Locale.FRENCH, name), a
    // lookup with Locale.FRANCE (fr_FR) misses the table and goes to the default bundle, not to
    // the French one. A null locale makes Hashtable.get throw NullPointerException unless an
    // overriding property has already answered.
    ResourceBundle rb = (ResourceBundle) bundlesByLocale.get(locale);
    if (rb == null) {
      // A locale with no registered bundle uses the default bundle directly. Bundles added for
      // other locales are never tried here, however close their language is.
      rb = defaultBundle;
    }
    // Reached only when no bundle is registered for the locale and no default bundle is set, for
    // instance right after destroyInstance. The shared MorphonResources are not consulted on this
    // path: the caller gets null and a line on standard error.
    if (rb == null) {
      System.err.println("resources: " + key + " for locale " + locale +
                         " not found, no resources avail.");
      return null;
    }
    try {
      // ResourceBundle.getString already walks the bundle's parent chain (for instance name_fr_FR,
      // then name_fr, then name), so the catch below runs only when that whole family lacks the
      // key. An entry that is not a String throws ClassCastException, which is not caught here.
      resString = rb.getString(key);
    }
    catch (MissingResourceException mre) {
      // Fall back to the default bundle; without one the key stays unresolved
      if (defaultBundle != null) {
        // When no bundle is registered for the locale, rb is the default bundle itself, so this
        // second getString repeats the lookup that just failed. In that case the effective order
        // is overriding properties, then the default bundle, then the shared resources.
        try {
          resString = defaultBundle.getString(key);
        }
        catch (MissingResourceException mre2) {
          // Not in the default bundle either: ask the shared resources
          return MorphonResources.getInstance().getResourceAsString(locale, key);
        }
      }
    }
    // May be null, as above. Callers that format or display the result have to allow for that.
    return resString;
  }

  /**
   * Gives the resource a string looked up
   * in the default <code>Locale</code>.<br>
   */
  public static String getResourceString(String key) {
    // Locale.getDefault is read on every call, so changing the JVM default locale changes later
    // results without reloading anything. The default locale must still equal a registered locale
    // exactly to reach its bundle.
    return getResourceString(Locale.getDefault(), key);
  }

  /**
   * Gives the resource a string looked up
   * in <code>Locale</code>.<br>
   */
  public String getResourceAsString(Locale locale, String key) {
    // Same lookup chain as the static getResourceString; this is the entry point for code holding
    // an instance.
    return getResourceString(locale, key);
  }

  /**
   * Gives the resource a string looked up
   * in the default <code>Locale</code>.<br>
   */
  public String getResourceAsString(String key) {
    // Goes through the instance method rather than the static one. A subclass that overrides
    // getResourceAsString(Locale, String) therefore also changes this one-argument form.
    return getResourceAsString(Locale.getDefault(), key);
  }

  /**
   * Gives the resource a <code>URL</code> looked up
   * in the given <code>Locale</code>.<br>
   */
  public static URL getResource(Locale locale, String key) {
    // A URL lookup is a string lookup followed by a classpath search, so the same override and
    // fallback chain decides which path is tried.
    String resString = getResourceString(locale, key);
    // The string is treated as a resource path and resolved by Class.getResource on
    // ResourceManager. That uses this class's own loader, not the one set with setClassLoader. A
    // relative path is taken from this class's package: a value of images/open.gif becomes
    // com/zalbenix/xmleditor/utils/images/open.gif, while /images/open.gif is taken from the
    // classpath root. An unresolved key and a path with no resource behind it both give null. The
    // null check keeps a null name away from getResource, which would throw.
    return (resString != null) ? ResourceManager.class.getResource(resString) : null;
  }

  /**
   * Gives the resource a <code>URL</code> looked up
   * in the default <code>Locale</code>.<br>
   */
  public static URL getResource(String key) {
    // Uses the JVM default locale at call time; the path is resolved as in getResource(Locale,
    // String).
    return getResource(Locale.getDefault(), key);
  }

  /**
   * Gives the resource a string looked up
   * in the given <code>Locale</code>.<br>
   */
  public static String getString(Locale locale, String key) {
    // Alias of getResourceString with identical results, including null for an unresolved key.
    return getResourceString(locale, key);
  }

  /**
   * Gives the resource a string looked up
   * in the default <code>Locale</code>.<br>
   */
  public static String getString(String key) {
    // Alias of getResourceString(String), so it also follows the JVM default locale at call time.
    return getResourceString(key);
  }

  /**
   * Gives the resource properties (i.e. a {@link XmlEditorSettings}).<br>
   */
  public PropertiesSource getProperties() {
    // Delegates to XmlEditorSettings on every call; nothing is cached in ResourceManager.
    return XmlEditorSettings.getInstance();
  }
}
