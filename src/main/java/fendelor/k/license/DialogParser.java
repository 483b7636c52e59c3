/*
 * A SAX handler that turns a license server reply into a list of Dialog2 forms plus a params map,
 * then shows those forms one after another. Parsing happens entirely in the constructor: dialog,
 * select, input, text and action elements fill the dialog currently open, while property elements
 * go straight into params wherever they appear. runDialogs shows the dialog at dialogIndex, links
 * it to the previous one and advances on OK until all are done; results 1 and 2 are forwarded
 * unchanged. Every dialog gets the same params map, so earlier answers are visible to later
 * dialogs and to the caller.
 */
package fendelor.k.license;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import shared.onyx.util.PropertyMap;

public class DialogParser extends DefaultHandler {
   /**
    * Position of the dialog being shown; it advances only on result 0 and is never rewound.
    */
   private int dialogIndex;
   /**
    * While parsing, the dialog being built, null between dialog elements; during runDialogs, the
    * one on screen.
    */
   private Dialog2 currentDialog;
   private Dialog2.SelectItem currentSelect;
   public PropertyMap params;
   private Vector dialogs;
   /**
    * List opened by the latest preactions or postactions element; action elements outside such a
    * list are dropped.
    */
   private Vector actions;

   public DialogParser(InputStream is) throws IOException, ParserConfigurationException, SAXException{
      this.dialogs = new Vector();
      this.dialogIndex = 0;
      this.params = new PropertyMap();
      this.currentDialog = null;
      this.currentSelect = null;
      this.actions = null;
      parseStream(is);
   }
   
   public PropertyMap getParams() {
      return this.params;
   }

   public int getDialogCount() {
      return dialogs.size();
   }
   
   /**
    * True only when the index has reached the final dialog and the last property is exactly
    * "true"; e.g. with three dialogs, index 2 and last=true gives true, index 1 gives false.
    */
   public boolean isLastDialog() {
      if (dialogIndex >= dialogs.size() - 1) {
         String value = params.getOrEmpty("last");
         return value.equals("true");
      }
      return false;
   }

   public void hideCurrent() {
      if (currentDialog != null) {
         currentDialog.hide();
      }
   }

   /**
    * Forwards to the shown dialog's onParams; LicenseRequest uses it when a reply has no dialogs.
    */
   public void applyParams(PropertyMap params) {
      if (currentDialog != null) {
         currentDialog.onParams(params);
      }
   }

   /**
    * With no dialogs the callback gets 0 at once. Otherwise each OK re-enters runDialogs for the
    * next index, and the callback receives 0 with the same params once the index passes the end.
    */
   public void runDialogs(final LicenseCallback callback, final PropertyMap params) {
      if (dialogs.size() == 0) {
         callback.onResult(0, params);
         return;
      } else {
         Dialog2 parentDialog = null;
         if (dialogIndex > 0)
            parentDialog = (Dialog2) dialogs.elementAt(dialogIndex - 1);
         Dialog2 dialog = (Dialog2) dialogs.elementAt(dialogIndex);
         dialog.parentDialog = parentDialog;
         currentDialog = dialog;

         dialog.show(new LicenseCallback() {
            @Override
            public void onResult(int result, PropertyMap resultParams) {
               switch (result) {
               case 0:
                  dialogIndex++;
                  if (dialogIndex < dialogs.size()) {
                     runDialogs(callback, params);
                  } else {
                     callback.onResult(0, params);
                  }
                  break;

               case 1:
                  callback.onResult(1, resultParams);
                  break;

               case 2:
                  callback.onResult(2, resultParams);
                  break;
               };
            }
         },params);
      }
   }
   
   public String getTransactionId() {
      return (String) params.get((Object) "transactionid");
   }

   /**
    * External general and parameter entities are switched off before the parser is created, so the
    * document cannot pull in outside content; parse then drives the callbacks below.
    */
   private void parseStream(InputStream is) throws IOException, ParserConfigurationException, SAXException{
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      try {
         parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
         // the platform parser does not support switching these features
      }
      SAXParser parser = parserFactory.newSAXParser();
      parser.parse(is, this);
   }

   /**
    * A type of WaitForLicense yields a LicenseWaitForm using the timeout attribute; any other or
    * missing type yields a plain Dialog2.
    */
   protected Dialog2 createDialog(Attributes attrs) {
      String type = attrs.getValue("type");
      if (type != null && type.equals("WaitForLicense"))
         return new LicenseWaitForm(attrs.getValue("id"), attrs.getValue("title"), 
               attrs.getValue("timeout"));
      return new Dialog2(attrs.getValue("id"), attrs.getValue("title"));
   }
   
   @Override
   public void startElement (String uri, String name, String qName, Attributes atts) {
      // Takes the qualified name when the parser fills it in, else the local name.
      name = qName == null || qName.length() == 0 ? name : qName;
      
      if (name.equals("dialog")) {
         currentDialog = createDialog(atts);
      } else if (name.equals("select")) {
         // choice types: 1 exclusive, 2 multiple, 4 popup
         int type = 1;
         String strType = atts.getValue("type");
         if (strType != null) {
            if (strType.equals("popup"))
               type = 4;
            if (strType.equals("multiple"))
               type = 2;
         }
         currentSelect = new Dialog2.SelectItem(atts.getValue("id"), atts.getValue("title"), 
               type, atts.getValue("shorttitle"));
      } else if (name.equals("option")) {
         // notallowed="true" sets the option's selected flag, which keeps it out of the select's
         // collected value.
         String strNotAllowed = atts.getValue("notallowed");
         currentSelect.addOption (new Dialog2.SelectOption(atts.getValue("id"), atts.getValue("text"), 
               strNotAllowed != null && strNotAllowed.equals("true")));
      } else if (name.equals("input")) {
         currentDialog.append(new Dialog2.TextInputItem(atts.getValue("id"), atts.getValue("title"), 
               atts.getValue("text"), atts.getValue("expectedvalue"), atts.getValue("shorttitle")));
      } else if (name.equals("text")) {
         if (currentDialog != null) {
            currentDialog.appendMessage(atts.getValue("text"));
         }
      } else if (name.equals("preactions")) {
         actions = new Vector();
      } else if (name.equals("postactions")) {
         actions = new Vector();
      } else if (name.equals("action")) {
         if (actions != null) {
            DialogAction action = null;            
            String type = atts.getValue("type");
            // Only settext and sendsms are known; other types add nothing.
            if (type.equals("settext")) {
               action = new SetTextAction(atts.getValue("title"), atts.getValue("target"), 
                     atts.getValue("value")); 
            } else if (type.equals("sendsms")) {
               action = new SendSmsAction(atts.getValue("title"), atts.getValue("message"), 
                     atts.getValue("phonenr"));
            }
            if (action != null)
               actions.addElement(action);
         }
      } else if (name.equals("property")) {
         // Properties belong to the whole reply, not to the enclosing dialog.
         params.put((Object) atts.getValue("name"), (Object) atts.getValue("value"));
      };
   }

   @Override
   public void endElement (String uri, String name, String qName) {
      name = qName == null || qName.length() == 0 ? name : qName;
      
      if (name.equals("dialog")) {
         // Only error properties parsed so far count, since this runs at the dialog's closing tag.
         if (getParams().getBoolean("error"))
            currentDialog.showHelp();
         // Dialogs are kept in document order, the order runDialogs shows them.
         dialogs.addElement(currentDialog);
         currentDialog = null;
      } else if (name.equals("select")) {
         // The select joins its dialog at its closing tag, after all its options.
         currentDialog.append(currentSelect);
         currentSelect = null;
      } else if (name.equals("preactions")) {
         // Attaching the list and then clearing actions lets the dialog keep it while stray action
         // elements are ignored.
         if (currentDialog != null)
            currentDialog.preActions = actions;
         actions = null;
      } else if (name.equals("postactions")) {
         if (currentDialog != null)
            currentDialog.postActions = actions;
         actions = null;
      };
   }

   @Override
   public void characters(char[] ch, int start, int length) {} 
}
