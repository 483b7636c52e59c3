/*
 * Loads an INI-style file, read as ISO-8859-1, into named sections of key/value strings. The
 * constructor hands a FileTask to execute3 whose process calls load, and sections stays null until
 * load runs. Lookups go through getSection, and Section converts values with string, int or double
 * defaults.
 */
package shared.onyx.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;

public class IniFile {
  
  public Hashtable sections;
  
  public IniFile(String filename) {
    new FileTask(filename) {
      protected void process(InputStream in, OutputStream out, Object obj) {
        load(in);
      }}.execute3();
  }
  
  public Section getSection(String name) {
    // Returns null for an unknown section, and throws NullPointerException if load never ran.
    return (Section) sections.get(name);
  }
  
  private void load(InputStream in) {
    try {
      this.sections = new Hashtable();
      LineReader reader = new LineReader(new InputStreamReader(in, "ISO-8859-1"));
      
      String buffer;
      Section section = null;
      while ((buffer = reader.readLine()) != null) {
        buffer = buffer.trim();
        // A trimmed line in brackets opens a section named by its inner text; a repeated name
        // replaces the earlier section in the table.
        if (buffer.startsWith("[") && buffer.endsWith("]")) {
          String name = buffer.substring(1);
          name = name.substring(0, name.length() - 1);
          section = new Section(name);
          this.sections.put(section.name, section);
        } else if (section != null) {
          int sep = buffer.indexOf('=');
          if (sep > 0) {
            String key = buffer.substring(0, sep);
            String value = buffer.substring(sep + 1);
            section.values.put(key, value);
          }
        }
      }
    } catch (Throwable t) {
      // Any throwable, checked or not, is rethrown as is, without wrapping.
      throw IniFile.<RuntimeException>sneakyThrow(t);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
  
  public static class Section {
    
    public String name;
    
    public Hashtable values;
    
    public Section(String name) {
      this.name = name;
      this.values = new Hashtable();
    }
    
    public String getString(String key, String defaultValue) {
      String value = (String) this.values.get(key);
      if (value != null) {
        return value;
      }
      return defaultValue;
    }
    
    public int getInt(String key, int defaultValue) {
      // A missing key parses the default's string form; a present non-numeric value throws
      // NumberFormatException instead of falling back.
      return Integer.valueOf(getString(key, String.valueOf(defaultValue)));
    }
    
    public double getDouble(String key, double defaultValue) {
      return Double.valueOf(getString(key, String.valueOf(defaultValue)));
    }
  }
}
