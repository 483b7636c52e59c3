/*
 * A data-driven form for one step of the license flow: text inputs and choice groups, each with an
 * id, are appended to it, and OK turns them into dialog-id.item-id entries in the shared params
 * map. show records the listener and params, appends any inherited hint, hands the text gathered
 * by appendMessage to LicenseMessages, runs the pre-actions, then navigates to the form. OK
 * validates every item, runs the post-actions, navigates back and reports result 0; any other
 * command navigates back and reports 1. Actions get the dialog and its params before running, so
 * they can read values and rewrite inputs.
 */
package fendelor.k.license;

import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ClickItem;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;

import fendelor.license.LicenseMessages;
import fendelor.ui.DisplayManager;

public class Dialog2 extends Form implements CommandListener {
   /**
    * Implemented by the form items whose values are collected on OK; getValue throws to reject the
    * input, which aborts the whole collection.
    */
   interface FormItem {
      String getId();
      String getValue() throws Exception;
   }

   static class TextInputItem extends TextField implements FormItem { 
      public String id;
      private String title;
      private String shortTitle;
      public String expectedValue;
      
      public TextInputItem (String id, String title, String value, String expectedValue, String shortTitle) {
         super(title, value, 256, 1);
         this.id = id;
         this.title = title;
         this.shortTitle = shortTitle;
         this.expectedValue = expectedValue;
      }
      
      @Override
      public String getId() {
         return this.id;
      }

      /**
       * A null or empty expectedValue accepts anything, "*" demands a non-empty entry, and any
       * other text must match exactly, e.g. expected "1234" rejects "1235" with a message naming
       * shortTitle.
       */
      @Override
      public String getValue() throws Exception {
         String value = getString();
         if (expectedValue != null && expectedValue.length() > 0) {
            if (expectedValue.equals("*")) {
               if (value.length() == 0)
                  throw new Exception("Bitte gib für \"" + shortTitle + "\" einen Wert ein!");
            } else if (!expectedValue.equals(value)) {
               throw new Exception("Der eingegebene Wert \"" + value + "\" für \"" + shortTitle + 
                     "\" stimmt nicht mit dem erwarteten Wert \"" + expectedValue + "\" überein!");
            }
         }
         return value;
      }
   }
   
   /**
    * One entry of a SelectItem; index is its position in the choice group, set by addOption. When
    * the selected flag is true, the option stays out of the collected value even if the user picks
    * it. Its own getValue returns null.
    */
   static class SelectOption implements FormItem {
      public String id;
      public String text;
      public boolean selected;
      int index;
      
      public SelectOption (String id, String text, boolean selected) {
         this.id = id;
         this.text = text;
         this.selected = selected;
      }
      @Override
      public String getId() {
         return this.id;
      };
      @Override
      public String getValue() {
         return null;
      }
   }

   static class SelectItem extends ChoiceGroup implements FormItem {
      public String id;
      private String title;
      private Vector options;
      private String shortTitle;
      
      public SelectItem(String id, String title, int type, String shortTitle) {
         super(title, type);
         options = new Vector();
         this.id = id;
         this.title = title;
         this.shortTitle = shortTitle;
      }
      
      /**
       * Appends the text to the choice group first, so the position it returns can be stored on
       * the option, tying list order to on-screen order.
       */
      public int addOption(SelectOption option) {
         option.index = append(option.text, null);
         options.addElement(option);
         return option.index;
      }
      
      @Override
      public String getId() {
         return this.id; 
      }

      /**
       * Joins the ids of the picked options, skipping flagged ones, with '@' in list order, e.g.
       * picked ids a and c give "a@c"; yields null when nothing qualifies.
       */
      @Override
      public String getValue() {
         String value = null;
         int count = options.size();
         for (int n = 0; n < count; ++n) {
            SelectOption option = (SelectOption) options.elementAt(n);
            if (!option.selected && isSelected(option.index)) { 
               if (value == null)
                  value = option.id;
               else
                  value += '@' + option.id;
            }
         }
         if (value == null) {
            String errMsg = StringUtil.fillPlaceholders(StringTable.noOptionSelected,
                  new String[] { this.shortTitle }); 
         }
         return value;
      }
   }

   /**
    * Lists of DialogAction set by the parser: show runs the pre-actions before navigating, OK runs
    * the post-actions after collecting values; null means none.
    */
   public Vector preActions = null;
   public Vector postActions = null;
   /**
    * Map supplied to show and shared with the caller; OK writes the collected values into it, so
    * they reach the next request.
    */
   protected PropertyMap params;
   public String id;
   private LicenseCallback listener;
   /**
    * Screen captured by show; hide returns to it and does nothing before the first show.
    */
   private Displayable returnScreen;
   private Command okCommand = new Command(StringTable.ok, 4, 1);
   private Command cancelCommand = new Command(StringTable.cancel, 3, 2);
   /**
    * Every text passed to appendMessage, handed to LicenseMessages on each show.
    */
   private StringBuffer messageLog = new StringBuffer();
   private boolean hintShown;
   /**
    * The dialog shown before this one, set by DialogParser.runDialogs; getHint walks this chain.
    */
   public Dialog2 parentDialog;
   
   public Dialog2 (String id, String title) {
      super(title);
      setTicker(null);
      this.id = id;
      addCommand(okCommand);
      addCommand(cancelCommand);
      setCommandListener(this);
   }
   
   /**
    * Delegates up the parent chain and yields empty at the root; an overriding subclass anywhere
    * up the chain can supply the text.
    */
   public String getHint() {
      if (parentDialog != null)
         return parentDialog.getHint();
      return "";
   }

   public void show (LicenseCallback listener, PropertyMap params) {
      this.listener = listener;
      this.params = params;

      if (!hintShown) {
         String hint = getHint();
         if (hint != null && hint.length() > 0)
            append(hint);
      }
      
      if (messageLog.length() > 0) {
         LicenseMessages.storeMessage(messageLog.toString());
      }

      // An exception thrown by a pre-action leaves the form unshown and goes to the caller of
      // show.
      runActions (preActions);

      // Captured before navigating, so hide can restore the screen that was showing.
      returnScreen = DisplayManager.getInstance().canvas;
      DisplayManager.getInstance().host.navigateTo(this);
   }

   @Override
   public void hide() {
      if (returnScreen != null)
         DisplayManager.getInstance().host.navigateTo(returnScreen);
   }

   public void appendMessage(String message) {
      append(message);
      messageLog.append(message);
   }
   
   /**
    * Linear scan of the form's items; returns the first FormItem with a matching id, or null.
    * SetTextAction reaches its input through this.
    */
   public FormItem findItem(String id) {
      for (int n = 0, count = size(); n < count; ++n) {
         Item tag = get(n);
         if (tag instanceof FormItem) {
            FormItem target = (FormItem) tag;
            if (target.getId().equals(id)){
               return target;
            }
         }
      };
      return null;
   }
   
   /**
    * Empty hook, reached through DialogParser.applyParams when a follow-up reply brings no
    * dialogs.
    */
   public void onParams(PropertyMap params) { ; }
      
   protected void notifyResult(int result, PropertyMap params) {
      if (listener != null)
         listener.onResult(result, params);
   }
   
   /**
    * Each action gets this dialog and params right before it runs, in list order; a failing action
    * throws and stops the rest.
    */
   private void runActions (Vector list) {
      if (list == null)
         return;
      for (int n = 0, count = list.size(); n < count; ++n) {
         DialogAction action = (DialogAction) list.elementAt(n);
         action.dialog = this;
         action.params = this.params;
         action.run();
      }
   }
   
   @Override
   public void commandAction(Command entry, Displayable host) {
      if (entry == okCommand) {
         // Without a map from show, values go into a fresh map that is still passed to the
         // listener.
         PropertyMap params = this.params != null ? this.params : new PropertyMap();
         try {
            for (int n = 0, count = size(); n < count; ++n) {
               Item tag = get(n);
               if (tag instanceof FormItem) {
                  FormItem target = (FormItem) tag;
                  // Keys carry this dialog's id, e.g. dialog "reg" and input "email" give
                  // "reg.email". A throwing getValue jumps to the outer catch; entries put before
                  // it stay in the map.
                  params.put((Object) (id + '.' + target.getId()), (Object) target.getValue());
               }
            };
            // If a post-action throws, the form stays shown and no result is sent. The listener
            // may open the next dialog inside notifyResult, so failures there are reported here
            // too.
            try {
               runActions (postActions);
               hide();
               notifyResult (0, params);
            } catch (Exception e) {
               Logger.reportError(StringTable.licenseProcessFailed, e);
            }
         } catch (Exception e) {
            Logger.reportError(StringTable.invalidInputValues, e);
         }
      } else {
         // Any command other than OK counts as cancel: result 1 with null params.
         hide();
         notifyResult (1, (PropertyMap) null);
      }
   }
   

   /**
    * Appends a link item to the help page; DialogParser calls this when the error property is
    * true.
    */
   public void showHelp() {
      ClickItem browserItem = new ClickItem(StringTable.licenseHelp)
            .setCaption("http://wiki.example/index.php/Erkl%C3%A4rung_des_Lizenzsystem");
      browserItem.c(-32768);
      append(browserItem);
   }
}
