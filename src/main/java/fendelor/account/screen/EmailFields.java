/*
 * Builds the email text field shared by the account screens and, when the device offers an app
 * context, an action that fills it. The fill action asks TokenHelper for the first token through
 * the Android main executor. It writes that token into the field, or shows a hint if none comes
 * back.
 */
package fendelor.account.screen;

import app.device.AppContext;
import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Item;
import javax.microedition.ui.TextField;
import onyx.android.AndroidPlatform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ClickItem;
import shared.onyx.service.TokenHelper;
import shared.onyx.util.Logger;
import shared.onyx.util.ValueCallback;
import fendelor.account.data.Account;

/** provides methods to fill an email field easily. */
public final class EmailFields {
  /** creates an email field and adds it to the given form. */
  public static TextField createEmailField(FormWidget form, Account account, boolean remembered) {
    TextField field = new TextField(StringTable.us, account.getEmail(), 50, 1);
    form.append(field);
    // A remembered account shows its email but cannot edit it, and gets no fill action.
    field.setEnabled(!remembered);

    if (!remembered && AppContext.getInstance().getContext() != null) {
      form.append(buildFillAction(account, field));
    }

    return field;
  }

  private static Item buildFillAction(Account account, TextField field) {
    return new ClickItem(StringTable.ux) {
      @Override
      protected void onActivate() {
        fillEmailSuggestions(field);
      }
    };
  }

  private static void fillEmailSuggestions(TextField field) {
    TokenHelper.fetchFirstToken(AppContext.getInstance().getContext(), AndroidPlatform.instance.getMainExecutor(), new ValueCallback<String>() {
      @Override
      public void accept(String email) {
        // A null result leaves the field unchanged.
        if (email != null) {
          field.setString(email);
        } else {
          Logger.logHint("Keine Emails gefunden!");
        }
      }
    });
  }
}
