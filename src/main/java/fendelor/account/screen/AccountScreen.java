/*
 * Main account screen whose layout depends on whether a remembered account with credentials
 * exists. Without one, it offers email entry, a create action that opens the password screen, and
 * a login action. With one, it shows the email read-only, change-password and reset actions, and a
 * checkbox for the enabled flag. Changes go to the host through a background task, which can
 * rebuild the form into the remembered layout on success. Actions change the account object in
 * place rather than copying it.
 */
package fendelor.account.screen;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Item;
import javax.microedition.ui.Spacer;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ClickItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.web.Credentials;
import shared.onyx.web.DownloadIOException;

import fendelor.account.AccountHost;
import fendelor.account.data.Account;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public class AccountScreen extends FormWidget implements CommandListener {
  private TextField emailField;
  private CheckBoxItem tokenField;
  public final Command okCommand = new Command(StringTable.U, 4, 2);
  private final TextItem addCommand = new TextItem("+", 8, 99);
  private AccountHost host;
  private Account account;

  private AccountScreen(AccountHost host, Account account, boolean remembered) {
    super(StringTable.uq, Visualisation.none);
    this.host = host;
    // Stores a fresh account in place of null; getAccountFromForm works on this stored instance.
    this.account = (account != null) ? account : new Account();
    addCommand(DisplayManager.backCommand);
    setCommandListener(this);
    buildForm(account, remembered);
  }

  /** loads the account, determines the state of the account and opens the related screen. */
  public static void open(AccountHost host) {
    try {
      Account account = host.loadAccount();
      // The remembered layout needs both stored credentials and the remembered flag. For example,
      // an account with credentials but the flag unset opens in the entry layout.
      boolean remembered = account.hasCredentials() && account.isRemembered();
      new AccountScreen(host, account, remembered).present((PresentCallback) null);
    } catch (Exception ex) {
      Logger.reportException(ex);
    }
  }

  private void buildForm(Account account, boolean remembered) {
    deleteAll();

    append(IconLoader.loadIconAt(IconLoader.Kind.HEADER, Background.DARK_BLUE, "user.svg"));

    // e-mail input
    emailField = EmailFields.createEmailField(this, account, remembered);
    // Reset on every rebuild, so commandAction only submits when the current layout has the
    // checkbox.
    tokenField = null;

    if (remembered) {
      emailField.setEnabled(false);

      // change password and reset buttons
      append(ButtonRow.of(//
          new RowCell(buildChangePasswordAction(account), 99), //
          new RowCell(buildResetAction(account), 1)));
    } else {

      append(new ActivatableItem(StringTable.uu) {
        @Override
        protected void onActivate() {
          validateAndCreate(host, account);
        }
      });

      append(new ClickItem(StringTable.uy) {
        @Override
        protected void onActivate() {
          LoginScreen.show(host, applyEmailField(account));
        }
      });
    }

    if (remembered) {
      append(new Spacer(StringTable.R));

      tokenField = new CheckBoxItem(StringTable.uI);
      // The checkbox mirrors the account's enabled flag; its value is read back only in
      // getAccountFromForm.
      tokenField.setChecked(account.isEnabled());
      append(tokenField);
    }
  }

  private void validateAndCreate(AccountHost host, Account account) {
    // An empty email stops here with a hint. Otherwise the email is written into the account
    // before the password screen opens.
    if (StringUtil.isEmptyOrNull(emailField.getString())) {
      Logger.logHint(StringTable.uG);
      return;
    }

    new AccountEditScreen(host, applyEmailField(account)) {
      @Override
      protected void onSubmit(Account submitted) {
        // A successful submit rebuilds this form in the remembered layout.
        saveAndSync(submitted, true, false);
      }
    }.present((PresentCallback) null);
  }

  /** clears the credentials and returns to the form. */
  private void clearCredentials(Account account) {
    // Empty credentials make hasCredentials false. The form switches to the entry layout at once,
    // before the background submit, which does not rebuild.
    account.setCredentials(new Credentials());
    buildForm(account, false);
    saveAndSync(account, false, false);
  }

  /** handles e.g. save command. */
  @Override
  public void commandAction(Command command, Displayable screen) {
    // Submits with the checkbox value and a token ensured, then calls dismiss() without waiting for the
    // background task.
    // With no saved account there is no checkbox and nothing to submit: Back only leaves.
    if (tokenField != null) {
      saveAndSync(getAccountFromForm(), true, true);
    }
    dismiss();
  }

  private Account getAccountFromForm() {
    // Requires tokenField to exist, which commandAction checks first.
    account.setEnabled(tokenField.isChecked());
    return account;
  }

  private Account applyEmailField(Account account) {
    String email = emailField.getString();
    // Keeps the existing password and replaces only the email with the typed text.
    account.setCredentials(new Credentials(email, account.getPassword()));
    return account;
  }

  private Item buildChangePasswordAction(Account account) {
    return new ClickItem(StringTable.uA) {
      @Override
      protected void onActivate() {
        NewPasswordScreen.show(host, account);
      }
    };
  }

  private Item buildResetAction(Account account) {
    return new ClickItem(StringTable.uF) {
      @Override
      protected void onActivate() {
        clearCredentials(account);
      }
    };
  }

  /** submits the account in background and rebuilds the form on success if requested. */
  private void saveAndSync(final Account account, final boolean rebuild, final boolean ensureToken) {
    TaskExecutor.execute2(new Task() {
      @Override
      public void execute() throws Exception {
        // The flag reaches the host's submitAccount as its second argument.
        host.submitAccount(account, ensureToken);
      }

      @Override
      public void finish() {
        // finish reads the failure field set by the task. On success the form is rebuilt in the
        // remembered layout only if requested; on failure a user-facing message built from the
        // failure is shown as a hint.
        if (failure == null) {
          if (rebuild) {
            buildForm(account, true);
          }
        } else {
          Logger.logHint(DownloadIOException.getUserMessage(failure));
        }
      }
    });
  }
}
