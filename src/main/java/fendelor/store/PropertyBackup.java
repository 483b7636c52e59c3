/*
 * Writes message templates and properties to a sectioned text file and reads them back. Each
 * section starts with a header line and lists one item per line: templates as their text,
 * properties as key=value. Import applies each line according to the last header seen. Export
 * writes whichever sections the flag bits select.
 */
package fendelor.store;

import java.io.PrintStream;
import java.util.Enumeration;

import lombok.SneakyThrows;
import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.StringUtil;
import fendelor.contacts.NmsMessage;

public class PropertyBackup {
  
  private static String PROPERTIES_HEADER = "---properties---", NMS_TEMPLATE_HEADER="---nms-tpl---";
  
  public static void importProperties(String fileName){
    new FileTask(fileName, 1) { 
      @Override
      @SneakyThrows
      protected void process(java.io.InputStream in, java.io.OutputStream out, Object tag){      
        LineReader lr = new LineReader(in);    
        // Mode 0 ignores lines before the first header, 1 reads properties, 2 reads templates.
        int mode = 0;
        for (String itm = lr.readLine();
             itm != null;
             itm = lr.readLine()){
          if (itm.equals(NMS_TEMPLATE_HEADER)){
            // Existing templates are cleared when the template header appears, so an import
            // replaces them rather than merging.
            NmsMessage.clearTemplates(256);
            mode = 2;
          } else if (itm.equals(PROPERTIES_HEADER)){
            mode = 1;
          } else if (mode==2){
            NmsMessage tpl = new NmsMessage(itm);
            try {
              // A template that fails to save is printed and skipped, and reading goes on with the
              // next line.
              tpl.save();
            } catch (Exception rex){
              rex.printStackTrace();
            }
          } else if (mode==1){
            String[] nvp = StringUtil.splitLimited(itm, '=', 2);
            // Only lines that split into a key and a value are applied.
            if (nvp!=null && nvp.length==2){
              String cvalue = PropertyManager.getInstance().getString(nvp[0]);
              
              // Unchanged values are skipped, so setString does not fire change actions
              // needlessly. Keys whose definition has category 0 are never restored.
              if (cvalue!=null && cvalue.equals(nvp[1])) continue;
              
              MenuItem2 pDef = PropertyManager.getInstance().getInfo(nvp[0]);
              if (pDef==null || pDef.category==0) continue;
              
              PropertyManager.getInstance().setString(nvp[0], nvp[1]);
            }
          }
        }
      }
    }.execute3();
  }
  public static void exportProperties(String fileName, int flags){
    new FileTask(fileName, 3) { 
      @Override
      protected void process(java.io.InputStream in, java.io.OutputStream out, Object tag){      
        PrintStream ps = new PrintStream(out);        
        // First save templates..
        if ((flags&0x2)>0){
          ps.println(NMS_TEMPLATE_HEADER);
          NmsMessage[] list = NmsMessage.getTemplates();
          for (int i=0; i<list.length; i++){
            if (list[i].isExportable())
              ps.println(list[i].toText(true, false));
          }          
        }
        // Now save all properties.
        if ((flags&0x1)>0){
          // The mask keeps every key whose definition has any of the low 24 category bits set.
          // Keys are written in title order, and keys whose value is null are left out.
          Enumeration enx = PropertyManager.getInstance().getKeysWithFlags(0xFFFFFF);
          if (enx!=null){
            ps.println(PROPERTIES_HEADER);
            while (enx.hasMoreElements()){
              String key = (String)enx.nextElement();
              String val = PropertyManager.getInstance().getString(key);
              if (val!=null){
                ps.println(key+"="+val);
              }
            }
          }
        }
      }
    }.execute3();
  }  
}
