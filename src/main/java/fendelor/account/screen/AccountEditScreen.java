/*
 * Password entry screen for an account. The whole form is built in one method and rebuilt whenever
 * the show-password checkbox changes, keeping the typed text. Submitting a non-empty password
 * closes the screen, writes the password into the account next to its email, and passes the
 * account to the subclass's onSubmit. A further item saves the account through the host, and every
 * command only closes the screen.
 */
package fendelor.account.screen;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ClickItem;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.web.Credentials;
import fendelor.account.AccountHost;
import fendelor.account.data.Account;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public abstract class AccountEditScreen extends FormWidget implements CommandListener {
  private TextField textField;
  public final Command okCommand = new Command(StringTable.U, 4, 2);
  private final TextItem addCommand = new TextItem("+", 8, 99);

  AccountEditScreen(AccountHost host, Account account) {
    super(StringTable.uq, Visualisation.none);
    addCommand(DisplayManager.backCommand);
    setCommandListener(this);
    // The password starts hidden; textField is still null here, so the field starts empty.
    buildForm(host, account, false);
  }

  /** fills the form, keeping the text already entered. */
  private void buildForm(final AccountHost host, final Account account, final boolean visible) {
    // Read before deleteAll, because the old field is discarded and replaced below.
    String input = textField != null ? textField.getString() : "";

    deleteAll();

    append(IconLoader.loadIconAt(IconLoader.Kind.HEADER, Background.DARK_BLUE, "user.svg"));

    // password input
    textField = new TextField(StringTable.ut, input, 50, visible ? 1 : 129);
    append(textField);

    append(new CheckBoxItem(StringTable.uD, visible) {
      @Override
      protected void onCheckedChanged(boolean checked) {
        // Compares against the state this form was built for, so only a real change triggers a
        // rebuild.
        if (visible != checked) {
          buildForm(host, account, checked);
        }
      }
    });

    append(new ActivatableItem(StringTable.uv) {
      @Override
      protected void onActivate() {
        if (StringUtil.isEmptyOrNull(textField.getString())) {
          Logger.logHint(StringTable.uH);
        } else {
          // The screen's dismiss() runs before onSubmit.
          AccountEditScreen.this.dismiss();

          onSubmit(applyCredentials(account));
        }
      }
    });

    append(new ClickItem(StringTable.uC) {
      @Override
      protected void onActivate() {
        host.saveAccount(account);
      }
    });
  }

  /** called with the account once the entered password is submitted. */
  protected abstract void onSubmit(Account account);

  /** handles e.g. save command. */
  @Override
  public void commandAction(Command command, Displayable screen) {
    dismiss();
  }

  /**
   * Changes the given account in place and returns it, keeping the email and replacing the
   * password with the typed text.
   */
  private Account applyCredentials(Account account) {
    account.setCredentials(new Credentials(account.getEmail(), textField.getString()));
    return account;
  }
}
