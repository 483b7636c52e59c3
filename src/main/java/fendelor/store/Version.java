/*
 * Parses dotted version strings into a combined major-minor number and a bugfix number, used to
 * check whether two versions differ.
 */
package fendelor.store;

import shared.onyx.util.StringUtil;

public class Version {
  
  public int masterVersion, bugfixVersion;
  
  public Version(String versionNumber){
    parse(versionNumber);  
  }
  /**
   * "1.2.3" gives master 12 and bugfix 3. Null or single-part input leaves both at 0, and a
   * non-numeric part throws NumberFormatException out of the constructor.
   */
  private void parse(String serverVersionNo) {    
    if (serverVersionNo==null)
      return;    
    String[] parts = StringUtil.splitLimited(serverVersionNo, '.', 4);
    if (parts.length>=2){    // master version
      int p1 = Integer.valueOf(parts[0]).intValue();
      int p2 = Integer.valueOf(parts[1]).intValue();
      masterVersion = p1*10+p2;
    } 
    if (parts.length>=3){    // bugfix version
      bugfixVersion = Integer.valueOf(parts[2]);
    }
  }
  public boolean differsMaster(Version d){
    return (masterVersion!=d.masterVersion);
  }
  public boolean differsFrom(Version d){
    return (bugfixVersion!=d.bugfixVersion)||differsMaster(d);
  }
  @Override
  public String toString(){
    return "master update: "+masterVersion+" bugfix update:"+bugfixVersion;
  }
}
