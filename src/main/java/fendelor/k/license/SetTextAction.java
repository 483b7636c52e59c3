/*
 * An action that fills one text input of its dialog with a brace-expanded value; if the target id
 * is missing or names another kind of item, nothing happens.
 */
package fendelor.k.license;

public class SetTextAction extends DialogAction {
   private String targetId;
   private String valueExpr;
   
   public SetTextAction(String title, String targetId, String valueExpr) {
      this.title = title;
      this.targetId = targetId;
      this.valueExpr = valueExpr;
   }

   @Override
   public void execute() {
      Dialog2.FormItem tag = dialog.findItem(targetId);
      if (tag != null && tag instanceof Dialog2.TextInputItem) {
         ((Dialog2.TextInputItem) tag).setString(expandBraces(valueExpr));
      }
   }
}
