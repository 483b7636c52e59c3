/*
 * Runs one round of the license exchange as a background task and repeats it as the user answers
 * the server's dialogs. execute builds a lic.create.step request from device data, the key or
 * group name, payment data, user tokens, the transaction id and earlier dialog values, then posts
 * it with retries; finish parses the reply into a DialogParser and shows its dialogs with this
 * object as the callback. onResult starts another round on result 0 or 2, and stops on cancel, on
 * an error param or after the last dialog when the last property is true. The transaction id from
 * the first reply is sent with every later round.
 */
package fendelor.k.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import core.app.Application;
import shared.onyx.lang.StringTable;
import shared.onyx.service.TokenHelper;
import shared.onyx.payment.PaymentResult;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceId;
import fendelor.apps.common.DeviceInfo;
import fendelor.ui.DisplayManager;

public class LicenseRequest extends Task implements LicenseCallback {
   private String transactionId;
   private HttpPoster sender = new HttpPoster();
   private DialogParser currentDialog;
   private DialogParser pendingDialog;
   private PaymentResult keyInfo;
   private String licenseKey;
   private String licenseName;  
   private String responseXml;
   public String sourceId = null;
   
   public LicenseRequest() {
   }
   
   
   /**
    * Same as request without payment data.
    */
   public void requestByKey(String contentId) {
      request (contentId, null);
   }
   
   public void request (String contentId, PaymentResult keyInfo) {
      reset();
      this.licenseKey = contentId;
      this.licenseName = null;
      this.keyInfo = keyInfo;
      TaskExecutor.execute(this, ExecutorId.HIGH);
   }
   
   /**
    * Starts an exchange by group name instead of content id.
    */
   public void requestByName(String groupId) {
      reset();
      this.licenseKey = null;
      this.licenseName = groupId;
      TaskExecutor.execute(this, ExecutorId.HIGH);
   }
   
   @Override
   public void onStart() {
      DisplayManager.runOnUi (new Runnable() {
            @Override
            public void run() {
               DisplayManager.getHost().showStatus("Suche Lizenzen...");
            }
         }
      );
   }

   @Override
   public void execute() throws IOException, InterruptedException {
      shared.onyx.license2.LicenseRequest request = 
            new shared.onyx.license2.LicenseRequest("lic.create.step", 
                  DeviceInfo.getInstance().applyProperties(new PropertyMap()));
      if (sourceId != null)
         request.setMagic(sourceId);
      if (licenseKey != null)
         request.setContentId(licenseKey);
      if (licenseName != null)
         request.setGroupIdShort(licenseName);
      if (keyInfo != null)
         request.applyResult(Application.getInstance().getProperties(), keyInfo);
      request.addUserTokens(TokenHelper.toStringArray(Application.getInstance().getProperties()));
      if (transactionId != null) {
         request.setTransactionId(transactionId);
      }
      if (currentDialog != null) {
         // Previous dialog values are merged without overwrite, so properties the request already
         // set win over same-named dialog entries.
         copyParams(currentDialog.params, request.getProperties(), false);
      }
      
      StringBuffer sb = new StringBuffer();
      request.appendXml(StringUtil.bytesToHex(DeviceId.getInstance().defaultContentId()), sb);
      
      // Checked after the XML is built but before any network call.
      if (!AppContext.isNetAvailable()) {
         throw new IOException("Bitte prüfe deine Internetverbindung es konnte keine Lizenz geladen werden.");
      }
      
      // retry up to five times, one second apart
      int n = 0;
      int status;
      do {
         try {
            responseXml = sender.post(sb.toString());
            status = 0;
         } catch (Exception e1) {
            Logger.logErrorWithCause("License provider sendData failed, retry: " + 
                  responseXml + " sb:" + sb, e1);
            // Failures with n at 0 through 4 retry, so up to six posts happen; the sixth failure,
            // with n at 5, is rethrown.
            status = n < 5 ? 1 : 0;
            if (status == 0)
               throw e1;
            n++;
            Thread.sleep(1000);
         }
      } while (status != 0);
   }

   /**
    * Returns null when no response was stored.
    */
   protected DialogParser parseResponse() throws IOException, ParserConfigurationException, SAXException {
      return responseXml != null ? createParser(new ByteArrayInputStream(responseXml.getBytes()))
            : null;
   }
   
   /**
    * Protected, so a subclass can return another parser.
    */
   protected DialogParser createParser(InputStream is) throws IOException, ParserConfigurationException, SAXException {
      return new DialogParser(is);
   }

   @Override
   public void finish() {
      try {
         DisplayManager.getHost().showStatus((Object) null);
         // A failure from execute is rethrown so it reaches the single report below with the
         // transaction id.
         if (failure != null)
            throw failure;
         DialogParser dialogParser = parseResponse();
         // Only the first reply sets the id; later rounds send it back and keep it.
         if (transactionId == null) {
            transactionId = dialogParser.getTransactionId();
         }
         if (dialogParser.getDialogCount() > 0) {
            currentDialog = dialogParser;
            // A dialog kept open by result 2 is closed once the new reply brings dialogs of its
            // own; if the reply has none, its params go to that dialog through applyParams
            // instead.
            if (pendingDialog != null) {
               pendingDialog.hideCurrent();
               pendingDialog = null;
            }

            currentDialog.runDialogs(this, currentDialog.params);
         } else if (pendingDialog != null) {
            pendingDialog.applyParams(dialogParser.getParams());
         }
      } catch (Throwable t) {
         Logger.reportError(StringTable.licenseProcessFailed + " TransID: " + transactionId, t);
      } 
   }
   
   @Override
   public void onResult(int result, PropertyMap params) {
      // A null map, as sent on cancel, skips these checks; an error key stops the exchange with a
      // hint, and so does finishing the last dialog.
      if (params != null) {
         if (params.get((Object) "error") != null) {
            Logger.logHint(StringTable.licenseRequestError);
            return;
         }
         if (currentDialog.isLastDialog()) {
            return;
         }
      }
      // Result 0 starts a new round with no pending dialog; result 2 keeps the current parser
      // pending so finish can update or close its dialog. Other results end here.
      switch (result) {
      case 0:
         pendingDialog = null;
         reset();
         TaskExecutor.execute(this, ExecutorId.HIGH);
         break;

      case 2:
         pendingDialog = currentDialog;
         reset();
         TaskExecutor.execute(this, ExecutorId.HIGH);
         break;
      }; // switch
   }


   /**
    * E.g. source {a=1, b=2} into target {a=9}: without overwrite the target becomes {a=9, b=2},
    * with overwrite {a=1, b=2}.
    */
   public void copyParams(PropertyMap source, PropertyMap target, boolean forceOverwrite) {
      Enumeration en = source.keys();
      while (en.hasMoreElements()) {
         Object key = en.nextElement();
         Object value = source.get(key);
         if (target.get(key) == null) {
            target.put(key, value);
         } else if (forceOverwrite) {
            target.remove(key);
            target.put(key, value);
         }
      }
   }
}
