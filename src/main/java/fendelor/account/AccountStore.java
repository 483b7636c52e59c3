package fendelor.account;

import shared.onyx.service.Credential;
import shared.onyx.service.TokenSource;
import shared.onyx.util.Callback;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.web.Credentials;
import shared.onyx.web.DownloadIOException;

import fendelor.account.data.Account;
import fendelor.account.data.AccountJson;
import fendelor.store.PropertyManager;

/**
 * The app's AccountHost: the account is kept as JSON in the settings (its backend's account key)
 * and checked with the account server (AccountService). A new account is created on the server
 * without a password, which is then changed to the one entered. While the account is remembered
 * and enabled ("use this account's licences"), its e-mail is the token licence requests send.
 */
public class AccountStore implements AccountHost, TokenSource {
  private final AccountApi api = new AccountService();

  @Override
  public Account loadAccount() throws Exception {
    return AccountJson.fromJson(PropertyManager.getInstance().getString(new Account().getBackend().getAccountKey()));
  }

  @Override
  public void saveAccount(Account account) {
    try {
      PropertyManager.getInstance().setString(account.getBackend().getAccountKey(), AccountJson.toJson(account));
    } catch (Exception e) {
      Logger.logErrorWithCause("saveAccount", e);
    }
  }

  @Override
  public void login(final Account account, Callback callback) {
    run(callback, account, null);
  }

  @Override
  public void changePassword(final Account account, final String newPassword, Callback callback) {
    run(callback, account, newPassword);
  }

  /**
   * A new account (not remembered yet) is created first; a remembered one is checked again when
   * a token is to be ensured. Runs on the caller's thread.
   */
  @Override
  public void submitAccount(Account account, boolean enable) throws Exception {
    if (account.hasCredentials()) {
      if (!account.isRemembered()) {
        api.create(account.getEmail());
        api.changePassword(new Credentials(account.getEmail(), ""), account.getPassword());
      }
      if (!account.isRemembered() || enable) {
        api.login(account.getCredentials());
      }
    }
    account.setRemembered(account.hasCredentials());
    saveAccount(account);
  }

  /**
   * Logs in (newPassword null) or changes the password in the background; on success the account
   * is saved as remembered and the callback runs, else the server's message is shown.
   */
  private void run(final Callback callback, final Account account, final String newPassword) {
    TaskExecutor.execute2(new Task() {
      @Override
      public void execute() throws Exception {
        if (newPassword == null) {
          api.login(account.getCredentials());
        } else {
          api.changePassword(account.getCredentials(), newPassword);
          account.setCredentials(new Credentials(account.getEmail(), newPassword));
        }
        account.setRemembered(true);
        saveAccount(account);
      }

      @Override
      public void finish() {
        if (failure == null) {
          callback.run();
        } else {
          Logger.logHint(DownloadIOException.getUserMessage(failure));
        }
      }
    });
  }

  @Override
  public DynamicArray<Credential> getTokens() {
    DynamicArray<Credential> tokens = new DynamicArray<Credential>();
    try {
      Account account = loadAccount();
      if (account.isRemembered() && account.hasCredentials() && account.isEnabled()) {
        tokens.add(new Credential(account.getEmail(), account.getEmail()));
      }
    } catch (Exception e) {
      Logger.logErrorWithCause("account tokens", e);
    }
    return tokens;
  }
}
