/*
 * Base for named objects read from property text, holding a normalized map path. File names, byte
 * arrays and streams all lead into a PropertyMap that the protected load reads. toMap and toBytes
 * write the state back out under the same keys. indexByName builds a lookup by name across many
 * such objects.
 */
package fendelor.store;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import onyx.android.AndroidPlatform;
import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;

public abstract class LoadableObject {

  protected String mapPath;
  
  public String getMapPath(){
    return mapPath;
  }
  public void setMapPath(String mapPath){
    this.mapPath = AndroidPlatform.instance.normalizePath(mapPath);
  }
  
  /**
   * The MapPath entry only fills an unset path, so a path already present survives later loads.
   * Runtime failures are rethrown as checked exceptions that name the source.
   */
  protected void load(boolean add, PropertyMap s, String name) throws Exception {
    try {
      String mPath = s.getOrEmpty("MapPath");
    
      if (mPath.length() > 0){
        if (mapPath==null || mapPath.length()==0)
          setMapPath(mPath);
      }
    } catch (RuntimeException rex){
      throw new Exception("LoadableObject(\""+name+"\") "+rex.getMessage());
    }
  }
  public void copyFrom(LoadableObject sourceObject){
    setMapPath(sourceObject.mapPath);
  }

  public abstract String getName();  
  
  public void load(boolean add, InputStream is, String name) throws Exception {
    PropertyMap s = new PropertyMap(20);
    s.load(is);
    load(add, s, name);
  }
  public void load(boolean add, String fileName) throws Exception {
    if (fileName==null)
      throw new FormatException(StringTable.fileNameMissing);
    byte[] contents = FileTask.readAllBytes(fileName);
    load(add, contents, fileName);
  }
  public void load(boolean add, byte[] contents, String fileName) throws Exception {
    InputStream is = new ByteArrayInputStream(contents);
    load(add, is, fileName);
  }
  /**
   * toBytes passes null as the starting map and uses whatever map putPair returns.
   */
  public PropertyMap toMap(PropertyMap s, boolean includeStatus){
    s = KeyValue.putPair(s, new KeyValue("MapPath", mapPath));
    return s;
  }
  /**
   * If ISO8859_1 encoding fails, the map is rebuilt and written again with no charset argument.
   * When both attempts fail, the error is logged and null is returned.
   */
  public byte[] toBytes(boolean includeStatus){
    try {
      PropertyMap s = toMap(null, includeStatus);
      byte[] data = s.toBytes("ISO8859_1");
      return data;
    } catch (Exception rex){
      try {
        PropertyMap s = toMap(null, includeStatus);
        byte[] data = s.toBytes(null);
        return data;
      } catch (Exception rex2){
        Logger.logErrorWithCause("getBytesFailed! '"+rex.getMessage()+"' / '"+rex2.getMessage()+"'", rex2);
        return null;
      }
    }
  }
  
  /**
   * Keys are lower-cased names, so "Home" and "home" collide and the later array entry wins. Null
   * entries are skipped, and a null array yields null.
   */
  public static Hashtable indexByName(LoadableObject[] routes){
    if (routes==null){
      return null;
    } else {
      Hashtable map = new Hashtable();
      for (int i=0; i<routes.length; i++){
        if (routes[i]!=null)
          map.put(routes[i].getName().toLowerCase(), routes[i]);
      }
      return map;
    }
  }
}
