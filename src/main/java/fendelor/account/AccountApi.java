/*
 * Declares the remote account operations: create, log in, change password and request a forgotten
 * password, each able to throw.
 */
package fendelor.account;

import shared.onyx.web.Credentials;

public interface AccountApi {
  void create(String email) throws Exception;

  void login(Credentials credentials) throws Exception;

  void changePassword(Credentials credentials, String newPassword) throws Exception;

  void forgotPassword(String email) throws Exception;
}
