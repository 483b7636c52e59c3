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
import shared.onyx.web.Credentials;
import fendelor.account.AccountHost;
import fendelor.account.data.Account;
import fendelor.menu.common.CommonCommands;
import fendelor.ui.DisplayManager;

/**
 * Login form built on the shared email field; the button and the SAVE command both log in, and
 * other commands call dismiss().
 */
class LoginScreen extends FormWidget implements CommandListener {
  public Command okCommand = new Command(StringTable.bV, 4, 2);
  private AccountHost host;
  private Account account;
  private TextField passwordField;

  private LoginScreen(AccountHost host, Account account) {
    super(StringTable.uq, Visualisation.none);
    this.host = host;
    this.account = account;
    addCommand(DisplayManager.backCommand);
    setCommandListener(this);
    // The e-mail comes from the account screen; this one asks for the password.
    passwordField = new TextField(StringTable.ut, "", 50, 129);
    append(passwordField);
    append(new ActivatableItem(StringTable.uy) {
      @Override
      protected void onActivate() {
        login();
      }
    });
  }

  public static void show(AccountHost host, Account account) {
    new LoginScreen(host, account).present((PresentCallback) null);
  }

  @Override
  public void commandAction(Command command, Displayable screen) {
    if (command == CommonCommands.SAVE) {
      login();
    } else {
      dismiss();
    }
  }

  /**
   * The account's password is replaced before the host is called, so the account stays changed
   * even if login fails.
   */
  private void login() {
    String password = passwordField.getString();
    account.setCredentials(new Credentials(account.getEmail(), password));

    host.login(account, new FormCallback(this));
  }
}
