/*
 * Turns TextSink objects into "className@text" strings and back, recreating the instance by class
 * name and feeding it the text through write.
 */
package fendelor.store;

import shared.onyx.util.StringUtil;
import fendelor.bluetooth.BtGpsReader;

public class MyObjectSerializer {
  
  public static String describe(TextSink object){
    return object.getClass().getName()+"@"+object.toString();
  }
  public static TextSink fromString(String value){
    if (value==null) throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
    // Anything that does not split into exactly two parts at '@' is rejected rather than treated
    // as a bare class name.
    String[] parts = StringUtil.splitOnce(value, '@');    
    if (parts.length==2){
      try {
        // Every failure, including a class that is not TextSink, surfaces as
        // RuntimeException.
        TextSink obj = createObject(parts[0]);
        obj.write(parts[1]);
        return obj;
      } catch (Exception ex){
        throw new RuntimeException(ex.toString());
      }
    } else 
      throw new RuntimeException("Invalid string representation, "+value);
  }
  /**
   * One legacy type name is mapped onto BtGpsReader. Any other name needs a loadable class with an
   * accessible no-argument constructor, as Class.newInstance requires.
   */
  private static TextSink createObject(String javaType) throws ClassNotFoundException, IllegalAccessException, InstantiationException {    
    if (javaType.equals("fendelor.bluetooth.BtReaderMe")) return new BtGpsReader();
    return instantiateByName(javaType);
  }
  private static TextSink instantiateByName(String javaType)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    Class clazz = Class.forName(javaType);
    TextSink obj = (TextSink)clazz.newInstance();
    return obj;
  }
}
