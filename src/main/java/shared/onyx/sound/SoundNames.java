/*
 * Maps locales to sound names. getName picks the entry whose locale equals the lowercased platform
 * language and falls back to the first entry; hasName tests whether any entry carries a given
 * name.
 */
package shared.onyx.sound;

import onyx.android.AndroidPlatform;

// -----------------------------------------------------------------------------------------------
public class SoundNames
{
  // ---------------------------------------------------------------------------------------------
  public static class LocaleEntry
  {
    private String locale;
    private String name;
        
    public LocaleEntry(String _locale, String _name)
    {
      locale = _locale;
      name   = _name;
    }
  }
  
  /**
   * A null locale marks the default entry; lookupName skips such entries when matching, so one is
   * reached only as the first-entry fallback.
   */
  public static final String DEFAULT_LOCALE = null;    
  private LocaleEntry[] entries;
  
  public SoundNames(LocaleEntry[] _entries)
  {
    entries = _entries;
  }

  public SoundNames(String _soundFile)
  {
    entries = new LocaleEntry[1];
    entries[0] = new LocaleEntry(DEFAULT_LOCALE, _soundFile);
  }
  
  public boolean hasName(String name)
  {
    // A null name always counts as present.
    if(name == null)          return true;
    if(entries == null)       return false;    
    for(LocaleEntry entry:entries)
    {
      if(entry.name==null)    continue;
      if(entry.name.equals(name)) return true;
    }
    return false;
  }

  private String lookupName(String _locale)
  {
    if(_locale != null)
    {
      // Only the lookup key is lowercased, so entry locales must be stored in lowercase; e.g. DE
      // matches an entry de but not De.
      _locale = _locale.toLowerCase();
      for(LocaleEntry entry:entries)
      {
        if(entry.locale==null)    continue;
        if(entry.locale.equals(_locale))
          return entry.name;
      }
    }
    // entries must be non-empty, because the first entry is the fallback.
    return entries[0].name;
  }

  public String getName()
  {
    return lookupName(AndroidPlatform.instance.getLanguage());
  }
}
