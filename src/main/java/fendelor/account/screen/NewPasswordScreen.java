/*
 * Screen that takes a new password for an account and passes it, with a FormCallback built on this
 * screen, to the host's changePassword.
 */
package fendelor.account.screen;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.FormCallback;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import fendelor.account.AccountHost;
import fendelor.account.data.Account;
import fendelor.menu.common.CommonCommands;
import fendelor.ui.DisplayManager;

/**
 * Asks for a new password; the inline button and the SAVE command both submit, and any other
 * command calls dismiss().
 */
class NewPasswordScreen extends FormWidget implements CommandListener {
  public Command okCommand = new Command(StringTable.bV, 4, 2);
  private AccountHost host;
  private Account account;
  private TextField passwordField;

  private NewPasswordScreen(AccountHost host, Account account) {
    // Uses the same title string as the inline submit button.
    super(StringTable.uA, Visualisation.none);
    this.host = host;
    this.account = account;
    addCommand(DisplayManager.backCommand);
    setCommandListener(this);

    // Starts empty each time; its constraint matches the hidden-password field on the edit screen.
    passwordField = new TextField(StringTable.uw, "", 50, 129);
    append(passwordField);

    append(new ActivatableItem(StringTable.uA) {
      @Override
      protected void onActivate() {
        submitNewPassword();
      }
    });
  }

  public static void show(AccountHost host, Account account) {
    new NewPasswordScreen(host, account).present((PresentCallback) null);
  }

  @Override
  public void commandAction(Command command, Displayable screen) {
    if (command == CommonCommands.SAVE) {
      submitNewPassword();
    } else {
      dismiss();
    }
  }

  /**
   * Passes the typed text unchanged, an empty string included. The account itself is not modified
   * here, unlike on the login screen, so the host receives it with its old credentials.
   */
  private void submitNewPassword() {
    String password = passwordField.getString();
    host.changePassword(account, password, new FormCallback(this));
  }
}
