/*
 * An action that sends a text message through NmsService, expanding brace placeholders in both
 * text and number from the dialog params; failures carry the smsSendFailed text.
 */
package fendelor.k.license;

import shared.onyx.lang.StringTable;

import fendelor.contacts.NmsService;

public class SendSmsAction extends DialogAction {
   private String phoneExpr;
   private String messageExpr;
   
   public SendSmsAction(String title, String phoneExpr, String messageExpr) {
      this.title = title;
      this.phoneExpr = phoneExpr;
      this.messageExpr = messageExpr;
      this.failMessage = StringTable.smsSendFailed;
   }

   @Override
   public void execute() {
      NmsService.getInstance()
         .sendTextTo(expandBraces(messageExpr), expandBraces(phoneExpr), false);
   }
}
