/*
 * Turns a flat property set, read through ConfigurationContext, into configuration pages, their
 * models and their field trees. Keys are built by joining a page or field key with a suffix
 * constant; for page "Edit" and field "fontSize" the component type is read from
 * "Edit.fontSize.Component". createPages walks the top-level page list, and createPage
 * instantiates each page, loads its model through loadFieldModel and recurses into sub-pages.
 * createFields builds a page's field objects, recursing into groups, and list-valued properties
 * are whitespace-separated tokens.
 */
package com.zalbenix.configuration;

import com.zalbenix.utils.Enumerations;

import java.awt.Component;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ConfigurationBuilder
{
  /**
   * Splits a property value with StringTokenizer's default whitespace delimiters; a missing
   * property yields Enumerations.EMPTY so callers can loop without a null check.
   */
  protected static Enumeration tokenizeProperty(String name, ConfigurationContext settings)
  {
    String value = settings.getProperty(name);
    if(value != null) return new StringTokenizer(value);
    return Enumerations.EMPTY;
  }

  public static void createPages(PageList result, ConfigurationContext settings)
  {
    // Each token names a top-level page; pages whose creation returns null are skipped rather than
    // added.
    Enumeration keys = tokenizeProperty("configurationPageKeys", settings);
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      ConfigurationPage page = createPage(key, settings);
      if(page != null)
      {
        logMessage("Created page " + key);
        result.addPage(key, page);
      }
      else logMessage("Failed to create page " + key);
    }
  }

  /**
   * Gathers the current value and the restart flag for every field on the page, nested groups
   * included, then hands both tables and the context's properties source to the model.
   */
  public static ConfigurationModel loadFieldModel(String pageName, ConfigurationContext settings)
  {
    ConfigurationModel model = new ConfigurationModel();
    Hashtable properties = new Hashtable();
    Hashtable needsRestart = new Hashtable();

    collectFields(pageName, pageName + "." + CONFIG_FIELDS, model, settings, properties, needsRestart);

    model.init(properties, settings.getPropertiesSource(), needsRestart);
    return model;
  }

  protected static void collectFields(String pageName, String fieldsKey, ConfigurationModel model, ConfigurationContext settings, Hashtable properties, Hashtable needsRestart)
  {
    Enumeration keys = tokenizeProperty(fieldsKey, settings);
    while(keys.hasMoreElements())
    {
      String fieldKey = (String)keys.nextElement();
      
      // Any key ending in Group, which already covers CheckedGroup and RadioGroup, adds its own
      // property and then its child list from page.group.Fields. Children are still keyed as
      // page.child: with page "Edit" and group "viewGroup", children are listed in
      // "Edit.viewGroup.Fields", but each child's name comes from "Edit.child.PropertyName".
      if(fieldKey.endsWith("Group") || fieldKey.endsWith("CheckedGroup") || fieldKey.endsWith("RadioGroup"))
      {
        String fieldName = pageName + "." + fieldKey + "." + CONFIG_FIELDS;
        collectProperty(pageName, fieldKey, settings, properties, needsRestart);
        collectFields(pageName, fieldName, model, settings, properties, needsRestart);
      }
      else
      {
        collectProperty(pageName, fieldKey, settings, properties, needsRestart);
      }
    }
  }

  protected static void collectProperty(String pageName, String fieldKey, ConfigurationContext settings, Hashtable properties, Hashtable needsRestart)
  {
    String key = pageName + "." + fieldKey;
    String propertyNameKey = key + "." + CONFIG_PROPERTY_NAME;
    String propertyName = null;
    
    if(propertyNameKey != null)
    {
      propertyName = settings.getProperty(propertyNameKey);
    }

    if(propertyName != null)
    {
      // Only non-null values are stored, since Hashtable rejects null values; a field without a
      // PropertyName key contributes nothing.
      String propertyValue = settings.getPropertyValue(propertyName);
      if(propertyValue != null) properties.put(propertyName, propertyValue);
      // Any value under the NeedsRestart key marks the property; the table is used as a set,
      // mapping the name to itself.
      if(needsRestart(key, settings))
      {
        System.err.println("  property=" + propertyName + " needs restart");
        needsRestart.put(propertyName, propertyName);
      }
    }
  }

  public static Vector createFields(String pageName, ConfigurationContext settings, ConfigurationModel model)
  {
    Vector result = new Vector();
    Enumeration keys = tokenizeProperty(pageName + "." + CONFIG_FIELDS, settings);
    while(keys.hasMoreElements())
    {
      String fieldKey = (String)keys.nextElement();
      String fullKey = pageName + "." + fieldKey;
      String property = getPropertyName(fullKey, settings);
      String label = getLabel(fullKey, settings);

      // Fields whose SupportedPlatform entry does not match the running system are left out of the
      // built list; loadFieldModel does not apply this check, so their values are still collected.
      if(!isSupportedPlatform(fullKey, settings)) continue;

      ConfigurationField field;
      if(fieldKey.endsWith("Group") || fieldKey.endsWith("CheckedGroup") || fieldKey.endsWith("RadioGroup"))
        field = createGroupField(pageName, fieldKey, label, property, settings, model);
      else
        field = createField(fullKey, label, property, settings, model);

      result.addElement(field);
    }
    return result;
  }

  /**
   * The Label property holds a resource key, not display text; the text comes from the context's
   * resources, and null is returned when no key is set.
   */
  public static String getLabel(String key, ConfigurationContext settings)
  {
    String labelKey = settings.getProperty(key + "." + CONFIG_LABEL);
    String label = null;

    if(labelKey != null)
    {
      label = settings.getResourceString(labelKey);
    }
    return label;
  }

  public static String getHelpId(String key, ConfigurationContext settings)
  {
    return settings.getProperty(key + "." + CONFIG_HELPID);
  }

  public static boolean needsRestart(String key, ConfigurationContext settings)
  {
    return settings.getProperty(key + "." + CONFIG_RESTART) != null;
  }

  public static String getPropertyName(String key, ConfigurationContext settings)
  {
    return settings.getProperty(key + "." + CONFIG_PROPERTY_NAME);
  }

  /**
   * A group's value map, help id and child list are all read under page.group, while each child's
   * own settings are read under page.child.
   */
  public static ConfigurationField createGroupField(String pageName, String fieldKey, String label, String property, ConfigurationContext settings, ConfigurationModel model)
  {
    ConfigurationMaps valueMap = createValueMap(pageName + "." + fieldKey + "." + CONFIG_VALUEMAP, settings);

    ConfigurationGroup field;
    // The specific suffixes must be tested first, because every group key ends in Group and would
    // otherwise fall through to a plain ConfigurationGroup.
    if(fieldKey.endsWith("CheckedGroup"))
    {
      field = new CheckedGroupField(label, property, model, valueMap);
    }
    else if(fieldKey.endsWith("RadioGroup"))
    {
      String selected = settings.getProperty(pageName + "." + fieldKey + "." + CONFIG_SELECTED);
      ButtonGroup buttonGroup = getButtonGroup(pageName + "." + fieldKey + "." + CONFIG_BUTTONGROUP, settings);
      field = new RadioSetting(label, property, selected, buttonGroup, model, valueMap);
    }
    else
    {
      field = new ConfigurationGroup(label, property, model, valueMap);
    }

    field.setHelpId(getHelpId(pageName + "." + fieldKey, settings));

    Enumeration childKeys = tokenizeProperty(pageName + "." + fieldKey + "." + CONFIG_FIELDS, settings);
    while(childKeys.hasMoreElements())
    {
      String childKey = (String)childKeys.nextElement();
      String fullKey = pageName + "." + childKey;
      String childProperty = getPropertyName(fullKey, settings);
      String childLabel = getLabel(fullKey, settings);
      ConfigurationField childField;
      // Nested groups recurse with the same page name, so a group inside a group is still keyed as
      // page.childGroup.
      if(childKey.endsWith("Group") || childKey.endsWith("CheckedGroup") || childKey.endsWith("RadioGroup"))
        childField = createGroupField(pageName, childKey, childLabel, childProperty, settings, model);
      else
        childField = createField(fullKey, childLabel, childProperty, settings, model);


      field.addRow(childField);
    }
    return field;
  }

  /**
   * Callers pass the full page.field key as pageName, so every lookup here is key.Suffix; a
   * missing or unknown Component value falls back to CustomTextSettingItem.
   */
  public static ConfigurationField createField(String pageName, String label, String property, ConfigurationContext settings, ConfigurationModel model)
  {
    String componentName = settings.getProperty(pageName + "." + CONFIG_COMPONENT);

    ConfigurationMaps valueMap = createValueMap(pageName + "." + CONFIG_VALUEMAP, settings);

    ConfigurationField field;
    if(CONFIG_CHECKBOX.equals(componentName))
    {
      field = new CheckBoxOption(label, property, model, valueMap);
    }
    else if(CONFIG_RADIOBUTTON.equals(componentName))
    {
      ButtonGroup buttonGroup = getButtonGroup(pageName + "." + CONFIG_BUTTONGROUP, settings);
      String selected = settings.getProperty(pageName + "." + CONFIG_SELECTED);
      field = new RadioOption(label, property, selected, buttonGroup, model, valueMap);
    }
    else if(CONFIG_COMBOBOX.equals(componentName))
    {
      ComboBoxModel comboBoxModel = createComboBoxModel(pageName + "." + CONFIG_COMBOBOXMODEL, settings);
      field = new ComboOption(label, property, comboBoxModel, settings, model, valueMap);
    }
    else if(CONFIG_BUTTON.equals(componentName))
    {
      String text = settings.getResourceString(settings.getProperty(pageName + "." + CONFIG_BUTTONTEXT));
      String actionName = settings.getProperty(pageName + "." + CONFIG_ACTIONNAME);
      field = new ButtonField(label, text, actionName, settings);
    }
    else if(CONFIG_WHOLENUMBERFIELD.equals(componentName))
    {
      String columnsString = settings.getProperty(pageName + "." + CONFIG_COLUMNS);
      int columns = 0;
      // Integer.parseInt also throws NumberFormatException for a null string, so both a missing
      // and a malformed Columns value leave columns at 0.
      try { columns = Integer.parseInt(columnsString);
      } catch(NumberFormatException exc) { }

      field = new IntegerItem(label, property, columns, model, valueMap);
    }
    else if(CONFIG_FONTCHOOSER.equals(componentName))
    {
      field = new FontChooserField(label, property, model, valueMap, settings);
    }
    else if(CONFIG_COLORCHOOSER.equals(componentName))
    {
      field = new ColorItem(label, property, settings, model, valueMap);
    }
    else if(CONFIG_CSSCOLORCHOOSER.equals(componentName))
    {
      field = new ColorValue(label, property, settings, model, valueMap);
    }
    else if(CONFIG_BOOKMARKCHOOSER.equals(componentName))
    {
      String category = settings.getProperty(pageName + "." + CONFIG_BOOKMARK_CATEGORY);
      field = new BookmarkChooserField(label, property, category, model, valueMap, settings);
    }
    else
    {
      field = new CustomTextSettingItem(label, property, model, valueMap);
    }
    // The help id is stored before any component exists, so attachHelp in createComponent can
    // apply it.
    field.setHelpId(getHelpId(pageName, settings));
    return field;
  }

  /**
   * Each whitespace-separated token becomes one combo item in listed order; a missing property
   * gives an empty model.
   */
  public static ComboBoxModel createComboBoxModel(String key, ConfigurationContext settings)
  {
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    Enumeration keys = tokenizeProperty(key, settings);
    while(keys.hasMoreElements())
    {
      String item = (String)keys.nextElement();
      model.addElement(item);
    }
    return model;
  }

  /**
   * Reads the tokens as name and value pairs and builds both directions: "small 10 large 20" maps
   * names small to 10 and large to 20, and values 10 to small and 20 to large. An odd token count
   * makes the second nextElement throw NoSuchElementException, and a repeated name or value keeps
   * its last pair. With no pairs null is returned, and toModelValue then passes values through
   * unmapped.
   */
  public static ConfigurationMaps createValueMap(String key, ConfigurationContext settings) 
  {
    Hashtable values = new Hashtable();
    Hashtable names = new Hashtable();
    Enumeration keys = tokenizeProperty(key, settings);

    while(keys.hasMoreElements())
    {
      String name = (String)keys.nextElement();
      String value = (String)keys.nextElement();
      values.put(value, name);
      names.put(name, value);
    }
    if(values.size() > 0 && names.size() > 0) return new ConfigurationMaps(values, names);
    return null;
  }

  /**
   * Picks the page class in three steps: ConfigurationPage by default, PluginConfigurationPage
   * when a PluginClassName key exists, and any ClassName key overrides both. The class is created
   * reflectively through its (String, ConfigurationContext) constructor; a null result returns
   * null here, which createPages and the sub-page loop skip.
   */
  public static ConfigurationPage createPage(String pageName, ConfigurationContext settings)
  {
    String className = CONFIG_PAGE_CLASS;
    
    if(settings.getProperty(pageName + "." + CONFIG_PLUGINCLASSNAME) != null) className = CONFIG_PLUGINPAGE_CLASS;

    String override = settings.getProperty(pageName + "." + CONFIG_PAGECLASS);

    if(override != null) className = override;

    ConfigurationPage page = (ConfigurationPage) com.zalbenix.utils.Encodings2.createObject(className, new Class[] { String.class, ConfigurationContext.class }, new Object[] { pageName, settings });
    if(page == null) return null;

    
    String labelKey = settings.getProperty(pageName + "." + CONFIG_LABEL);
    String label = null;

    if(labelKey != null)
    {
      label = settings.getResourceString(labelKey);
    }
    
    if(label != null) page.setLabel(label);

    page.setHelpID(getHelpId(pageName, settings));

    // The model is filled before it is set on the page, and its restart notices go to the context.
    ConfigurationModel model = loadFieldModel(pageName, settings);
    model.setRestartListener(settings);
    page.setModel(model);

    // Sub-pages are built recursively from the Pages list and keyed by their own page key, which
    // is also the prefix of all their settings.
    Enumeration keys = tokenizeProperty(pageName + "." + CONFIG_PAGES, settings);
    while(keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      ConfigurationPage next = createPage(key, settings);
      if(next != null) page.addPage(key, next);
    }

    return page;
  }

  /**
   * The ButtonGroup property holds a group name, which the context's getButtonGroup turns into a
   * ButtonGroup instance.
   */
  public static ButtonGroup getButtonGroup(String key, ConfigurationContext settings)
  {
    return settings.getButtonGroup(settings.getProperty(key));
  }

  /**
   * Suffix constants are appended after a dot to a page or field key; the two class-name constants
   * are the page classes createPage picks between by default.
   */
  public static final String CONFIG_COMPONENT = "Component";

  public static final String CONFIG_BUTTONGROUP = "ButtonGroup";

  public static final String CONFIG_HELPID = "HelpID";

  public static final String CONFIG_LABEL = "Label";

  public static final String CONFIG_SELECTED = "SelectedValue";

  public static final String CONFIG_WHOLENUMBERFIELD = "WholeNumberField";

  public static final String CONFIG_FIELDS = "Fields";

  public static final String CONFIG_COLUMNS = "Columns";

  public static final String CONFIG_VALUEMAP = "ValueMap";

  public static final String CONFIG_RADIOBUTTON = "RadioButton";

  public static final String CONFIG_CHECKBOX = "CheckBox";

  public static final String CONFIG_PROPERTY_NAME = "PropertyName";

  public static final String CONFIG_COMBOBOX = "ComboBox";

  public static final String CONFIG_BUTTON = "Button";

  public static final String CONFIG_PAGE_CLASS = "com.zalbenix.configuration.ConfigurationPage";

  public static final String CONFIG_PLUGINPAGE_CLASS = "com.zalbenix.configuration.PluginConfigurationPage";

  public static final String CONFIG_FONTCHOOSER = "FontChooser";

  public static final String CONFIG_COLORCHOOSER = "ColorChooser";

  public static final String CONFIG_CSSCOLORCHOOSER = "CSSColorChooser";

  public static final String CONFIG_COMBOBOXMODEL = "ComboBoxModel";

  public static final String CONFIG_BUTTONTEXT = "ButtonText";

  public static final String CONFIG_ACTIONNAME = "ActionName";

  public static final String CONFIG_BOOKMARKCHOOSER = "BookmarkChooser";

  public static final String CONFIG_BOOKMARK_CATEGORY = "BookmarkCategory";

  public static final String CONFIG_RESTART = "NeedsRestart";

  public static final String CONFIG_PAGES = "Pages";

  public static final String CONFIG_PLUGINCLASSNAME = "PluginClassName";

  public static final String CONFIG_PAGECLASS = "ClassName";

  static void logMessage(String message)
  {
  }

  /**
   * The file is resolved relative to this class with Class.getResource; a missing resource makes
   * getResource return null, and that or any load error is caught and printed, returning whatever
   * was loaded, possibly an empty Properties.
   */
  public static Properties loadProperties(String file)
  {
    Properties result = new Properties();
    InputStream in = null;
    try
    {
      in = ConfigurationBuilder.class.getResource(file).openStream();
      result.load(in);
    }
    catch(Exception e)
    {
      System.err.println("Exception loading properties " + file + ": " + e);
    }
    finally
    {
      if(in != null)
      {
        try { in.close(); } catch(Exception e) { }
      }
    }
    return result;
  }

  /**
   * pageName receives full field keys from createFields. No SupportedPlatform key means supported;
   * recognised values compare os.name prefixes, and any other value falls through to false, as
   * does a Windows entry on another system. On "Mac OS X", "!MacOS9" returns true, since only a
   * trimmed name equal to "Mac OS" is excluded.
   */
  protected static boolean isSupportedPlatform(String pageName, ConfigurationContext settings)
  {
    String platform = settings.getProperty(pageName + "." + CONFIG_SUPPORTED_PLATFORM);
    if (platform == null) return true;
    platform = platform.trim();

    if("Windows".equals(platform))
    {
      String osName = System.getProperty("os.name");
      if (osName != null && osName.startsWith("Windows")) return true;
    }
    else if("MacOSX".equals(platform))
    {
      String osName = System.getProperty("os.name");
      if (osName != null && osName.startsWith("Mac OS X")) return true;
    }
    else if("!Windows".equals(platform))
    {
      String osName = System.getProperty("os.name");
      if (osName != null && osName.startsWith("Windows")) return false;
      return true;
    }
    else if("!MacOSX".equals(platform))
    {
      String osName = System.getProperty("os.name");
      if (osName != null && osName.startsWith("Mac OS X")) return false;
      return true;
    }
    else if("!MacOS9".equals(platform))
    {
      String osName = System.getProperty("os.name");
      System.err.println(" OS NAME " + osName);
      if (osName != null && osName.trim().equals("Mac OS")) return false;
      return true;
    }
    return false;
  }

  public static final String CONFIG_SUPPORTED_PLATFORM = "SupportedPlatform";

  /**
   * Sets the component's name to the help id and registers it with JavaHelp context-sensitive
   * help; a null id leaves the component unchanged.
   */
  static void applyHelpId(Component component, String helpId)
  {
    if(helpId != null)
    {
      component.setName(helpId);
      CSH.setHelpIDString(component, helpId);
    }
  }
}
