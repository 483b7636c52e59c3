/*
 * Defines how the account screens reach the code that loads, saves and submits an account, logs in
 * and changes its password, the last two reporting through a callback.
 */
package fendelor.account;

import shared.onyx.util.Callback;
import fendelor.account.data.Account;

public interface AccountHost {
  Account loadAccount() throws Exception;

  void saveAccount(Account account);

  void changePassword(Account account, String newPassword, Callback callback);

  void login(Account account, Callback callback);

  void submitAccount(Account account, boolean enable) throws Exception;
}
