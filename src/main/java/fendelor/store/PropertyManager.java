/*
 * Application-wide key/value settings kept in one table of entries loaded from two record stores.
 * Each entry holds a string value and optionally a definition that picks the saving store,
 * validates the value and names an action to run on change. Writes go through putValue, which
 * saves at once. saveAsync and its aliases attach definitions and defaults. Typed readers parse
 * the stored string on each call, and key listings are sorted by definition title.
 */
package fendelor.store;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.NamedValue;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.Settings2;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TextSink;
import fendelor.colors.ColorPalette;
import fendelor.prefs.PropertyEntry;
import fendelor.prefs.PropertyHandler;
import fendelor.prefs.RecordStoreProperties;
import fendelor.ui.Dialogs;

public class PropertyManager implements Settings2, PropertyStore {
  
  /**
   * Entries whose definition is marked are saved to the persistent store; all others go to the
   * plain one.
   */
  public static PropertyHandler plainStore = new RecordStoreProperties("properties", false);
  public static PropertyHandler persistentStore = new RecordStoreProperties("properties2", true);

  private static PropertyManager instance = null;
  
  /**
   * Sink that shows each text it receives as an alert dialog.
   */
  public static final TextSink logger = new TextSink(){
    @Override
    public void accept(String object) {
      Dialogs.showAlert(object, StringTable.propertyAlertTitle);
    }
  };  

  private PropertyMap table = new PropertyMap();
  public MenuItem2 defaultProperty = new MenuItem2();
  
  public PropertyManager(){
    super();
    
    // Both stores load into the same table, plain first and persistent second.
    synchronized (this){
      plainStore.loadProperties(table);
      persistentStore.loadProperties(table);
    }
  }  
  
  /**
   * Created lazily on the first call and shared afterwards.
   */
  public static PropertyManager getInstance(){
    if (instance==null)
      instance = new PropertyManager();
    return instance;
  }
  
  
  private PropertyEntry findEntry(String key) {
    return (PropertyEntry)table.get((Object)key);
  }
  @Override
  public String getString(String key){
    PropertyEntry entry = findEntry(key);            
    if (entry!=null){
      return entry.value;
    } else 
      return null;    
  }
  public String getValueOrDefault(String key, String defaultValue){
    String value = getString(key);
    if (value!=null)
      return value;
    else
      return defaultValue;
  }
  /**
   * Missing keys and values that do not parse as integers both read as 0, so "12" gives 12 while
   * "abc" gives 0.
   */
  @Override
  public int getInt(String key){
    PropertyEntry entry = findEntry(key);    
    if (entry!=null){
      if (entry.equals(""))
        return 0;
      else {
        try {
          return Integer.parseInt(entry.value);
        } catch (Exception ex){
          return 0;
        }
      }
    } else 
      return 0;
  }
  
  /**
   * Treats the value as a color name from the palette and returns its ARGB. A missing key, an
   * empty value or a failed lookup yields the fallback color.
   */
  public int getLevel(String key){
    PropertyEntry entry = findEntry(key);
    if (entry==null)
      return ColorPalette.fallbackColor.argb;
    if (entry!=null && !entry.value.equals("")){
      try {
        ColorPalette palette = ColorPalette.getInstance();
        return palette.findColor(entry.value).argb;
      } catch (Exception rex){
        return ColorPalette.fallbackColor.argb;
      }
    } else
      return ColorPalette.fallbackColor.argb;    
  }
  /**
   * Not a presence test: it is true only when the value is exactly "true", so "TRUE" or "1" read
   * as false.
   */
  @Override
  public boolean contains(String key){    
    PropertyEntry entry = findEntry(key);
    if (entry!=null){
      return entry.value.equals("true");
    } else
      return false;
  }
  /**
   * The default applies only when the key is absent. A present value other than "true", such as
   * "yes", gives false even with a default of true.
   */
  @Override
  public boolean getBoolean(String key, boolean defaultValue){
    PropertyEntry entry = findEntry(key);
    if (entry!=null){
      return entry.value.equals("true");
    } else
      return defaultValue;
  }
  
  /**
   * Splits on ';' into at most 999 parts. A missing or empty value gives null rather than an empty
   * array.
   */
  public String[] getValues(String key){
    String list = getString(key);
    if (list!=null && list.length()>0)
      return StringUtil.splitLimited(list, ';', 999);
    else
      return null;      
  }
  
  
  @Override
  public void setString(String key, String value) {    
    putValue(key, value, true);
  }
  /**
   * Joins with ';' and stores an empty string for a null array, so an element containing ';' comes
   * back from getValues as several elements.
   */
  public void setValues(String key, String[] value){
    StringBuffer sb = new StringBuffer();
    if (value!=null){
      for (String entity: value){
        if (sb.length()>0)
          sb.append(";");
        sb.append(entity);
      }    
    }
    setString(key, sb.toString());
  }

  
  /**
   * An unknown key gets a fresh entry with no definition, so it is saved to the plain store and
   * fires no action. For a known key, the value is saved first, and then the definition's action
   * is called with the key, but only when notify is set.
   */
  public synchronized void putValue(String key, String value, boolean notify) {
    PropertyEntry entry = (PropertyEntry)table.get((Object)key);
    if (entry==null){      
      entry = new PropertyEntry(value, -1);
      table.put(key, entry);
    } else 
      entry.value = value;    
    saveEntry(key, entry);
    if (entry.info!=null && entry.info.action!=null && notify)
      entry.info.action.accept(key);			
  }
  private void saveEntry(String key, PropertyEntry entry) {
    if (entry.info!=null && entry.info.marked)
      persistentStore.saveProperty(table, key, entry);
    else
      plainStore.saveProperty(table, key, entry);    
  }
  /**
   * For a known key, the definition is attached, and a value its validator rejects is replaced by
   * the default. If the entry's owning store differs from the one the definition selects, it is
   * saved again, which moves it. A new key gets an entry with the definition and, if a default is
   * given, that value.
   */
  @Override
  public void saveAsync(String key, String defaultValue, MenuItem2 item) {
    PropertyEntry rec = (PropertyEntry)table.get((Object)key);
    if (rec!=null){      
      rec.info = item;
      if (item!=null && item.validator!=null && defaultValue!=null){
        if (!item.validator.validate(rec.value)){
          Logger.logError("Property \""+key+"\" value was invalid \""+rec.value+"\" set to default \""+defaultValue+"\"!");
          // Passing false for notify keeps the definition's action from firing during
          // registration.
          putValue(key, defaultValue, false);
        }
      }
      PropertyHandler store = (item!=null && item.marked)?persistentStore:plainStore;
      if (rec.owner!=store)
        saveEntry(key, rec);
    } else {
      table.put(key, new PropertyEntry(item));
      PropertyEntry recB = (PropertyEntry)table.get((Object)key);
      recB.info = item;      
      if (defaultValue!=null)
        putValue(key, defaultValue, false);
    }
  }
  /**
   * Same as saveAsync: attaches the definition to key and sets the default if the key is new.
   */
  public void register(String key, String defaultValue, MenuItem2 item) {
    saveAsync(key, defaultValue, item);
  }
  public void registerProperty(String key, String defaultValue, MenuItem2 item) {
    saveAsync(key, defaultValue, item);
  }
  public void putValue(String key, String defaultValue, MenuItem2 item) {
    saveAsync(key, defaultValue, item);
  }
  /**
   * For values that are only stored; type is a definition such as ValueType.NUMBER.
   */
  public void define(String key, String defaultValue, MenuItem2 type) {
    saveAsync(key, defaultValue, type);
  }
  public void setProperty(String key, String value) {
    setString(key, value);
  }
  public void putString(String key, String value) {
    setString(key, value);
  }
  public String getProperty(String key) {
    return getString(key);
  }
  public int getIntValue(String key) {
    return getInt(key);
  }
  /**
   * As contains: true only while the stored value is "true".
   */
  public boolean hasValue(String key) {
    return contains(key);
  }
  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }
  public String getString(String key, String defaultValue) {
    return getValueOrDefault(key, defaultValue);
  }
  public void putValue(String key, String value) {
    putValue(key, value, true);
  }
  /**
   * Never returns null: keys without an entry or a definition get the shared defaultProperty,
   * which sortedEntries compares by identity to tell undefined keys apart.
   */
  public MenuItem2 getInfo(String key){    
    PropertyEntry entry = (PropertyEntry)table.get((Object)key);
    if (entry!=null && entry.info!=null){
      return entry.info;
    } else
      return defaultProperty;
  }
  /**
   * Pairs each key with its definition's title, or the key itself when it has no definition.
   */
  private DynamicArray<NamedValue<String>> sortedEntries(){
    DynamicArray<NamedValue<String>> entries = new DynamicArray<>();
    for (String e: (Set<String>)table.keySet()){
      MenuItem2 entry = getInfo(e);
      String title = (entry!=null && entry!=defaultProperty)?entry.name:e;
      entries.add(new NamedValue<String>(title, e));      
    }
    return entries;
  }
  /**
   * A key titled "GPS port" sorts under that title, and an undefined key sorts under its own name.
   */
  public Enumeration<String> getSortedKeys(){
    DynamicArray<NamedValue<String>> entries = sortedEntries();
    // now sort..
    CollectionUtils.sortByKey(entries);
    return CollectionUtils.collectValues((Collection)entries).elements();
  }
  /**
   * -1 returns every key. Other masks keep only keys whose definition shares a category bit with
   * the mask, still in title order. A key that throws is logged and dropped.
   */
  public Enumeration<String> getKeysWithFlags(int flags){
    if (flags==-1)
      return getSortedKeys();
    Vector<String> keys = new Vector<>();
    for (Enumeration<String> en=getSortedKeys(); en.hasMoreElements(); ){
      try {
        String key =  en.nextElement();
        MenuItem2 def = getInfo(key);
        if (def!=null){
          if ((def.category&flags)!=0){
            keys.addElement(key);
          }
        }
      } catch (Exception rex){
        Logger.logError("PropertyManager.getProperties() "+rex);
      }
    }
    return keys.elements();
  }
  @Override
  public String toString(){
    StringBuffer sb = new StringBuffer();      
    for (Enumeration en=table.keys(); en.hasMoreElements(); ){
      String key   = (String)en.nextElement();
      String value = table.get(key).toString();
      sb.append(key)
        .append(" ")
        .append(value)
        .append(";")
        .append('\n');
    }  
    String contents = sb.toString();
    // Every occurrence of VOTING in the dump, in keys and values alike, is shortened to VO.
    contents = contents.replace("VOTING","VO");
    return contents;
  }
  @Override
  public String getName(){
    return toString();
  }
  /**
   * Failures are logged and read as null rather than thrown; setValue likewise logs and swallows
   * them.
   */
  @Override
  public String getValue(String key){
    try {
      return getString(key);
    } catch (Exception rex){
      Logger.logErrorWithCause("getItemState("+key+") failed!"+rex.getMessage(), rex);
      return null;
    }
  }
  @Override
  public void setValue(String key, String value){
    try {
      setString(key, value);
    } catch (Exception rex){
      Logger.logErrorWithCause("setItemState("+key+", ...) failed!"+rex.getMessage(), rex);
    }
  }
      
}
