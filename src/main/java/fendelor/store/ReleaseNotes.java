/*
 * Reads release notes from a raw UTF-8 text resource into titled sections of lines. A line
 * starting with "*" opens a section, and the non-blank lines after it join that section. Each
 * section is closed when the next header or the end of the text arrives.
 */
package fendelor.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import onyx.resource.Resources;
import shared.onyx.file.LineReader;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.Preconditions;

public class ReleaseNotes {
      
  private ReleaseSection current;
  private DynamicArray<ReleaseSection> sections = new DynamicArray<ReleaseSection>();
  
  /**
   * Parse failures are logged instead of thrown, keeping the sections finished so far. The stream
   * is closed in every case, and a null stream is skipped.
   */
  ReleaseNotes(InputStream is){
    try {
      parse(is);
    } catch (Exception rex){
      Logger.logErrorWithCause("Loading release notes failed! "+rex.getMessage(), rex);
    } finally {
      if (is!=null){
        try {
          is.close();
        } catch (IOException ignored){
        }
      }
    }
  }
  public ReleaseNotes(){
    this(Resources.openRawResource("releasenotes.txt"));
  }
  
  public DynamicArray<ReleaseSection> getSections(){
    return sections;
  }
  
  /**
   * The lines "* 2.1", "Fixed sync", "", "* 2.0", "New map" give section "2.1" with "Fixed sync"
   * and section "2.0" with "New map"; text before the first header is dropped.
   */
  private void parse(InputStream is) throws UnsupportedEncodingException {
    Preconditions.requireNonNull(is, "Input stream must not be null!");
    LineReader reader = new LineReader(new InputStreamReader(is, "UTF-8"));
    
    String itm;
    while ((itm=reader.readLine())!=null){
      itm = itm.trim();
      
      if (itm.length()==0){
        continue;
      } else if (itm.startsWith("*")){
        if (current!=null) sections.add(current);
        current = new ReleaseSection(itm);
      } else if (current!=null){
        current.addLine(itm);        
      }
    }
    
    if (current!=null) sections.add(current);
    
    current = null;
  }

  public static class ReleaseSection {
    
    private String               title;
    private DynamicArray<String> lines = new DynamicArray<String>();
    
    public ReleaseSection(String title){
      if (title.startsWith("*")){
        title = title.substring(1);
      }
      this.title = title.trim();
    }
    
    public String getTitle(){
      return title;
    }
    
    /**
     * Lines, already trimmed by parse, are joined with newlines and no trailing one.
     */
    public String getText(){
      StringBuilder text = new StringBuilder();
      for (String line: lines){
        if (text.length()>0) text.append("\n");
        text.append(line);
      }
      return text.toString();
    }
    public void addLine(String line){
      lines.add(line);
    }
    
  }

}
