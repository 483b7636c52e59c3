/*
 * Base for steps run around a license dialog: Dialog2.runActions sets dialog and params and calls
 * run, which calls execute and turns any exception into a RuntimeException carrying the title,
 * failMessage and the cause's message.
 */
package fendelor.k.license;

import shared.onyx.lang.StringTable;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;

// action run before or after a license dialog is shown
public abstract class DialogAction extends StringUtil implements Runnable {
   public Dialog2 dialog;
   public PropertyMap params;
   protected String title;
   protected String failMessage = "";
   
   public abstract void execute();

   /**
    * Answers name lookups from the dialog's params, giving empty text for unknown names.
    */
   @Override
   public String transform(String functionName) {
      return params.getOrEmpty(functionName); 
   }
   
   @Override
   public void run() {
      try {
         execute (); 
      } catch (Exception e) {
         String descr = StringTable.actionFailed + title + "\"\n" + failMessage;
         if (e.getMessage() != null)
            descr += e.getMessage();
         throw new RuntimeException(descr);
      };
   }

}
