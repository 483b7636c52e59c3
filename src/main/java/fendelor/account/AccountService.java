/*
 * Implements the account operations as REST calls against the authentication server. Each method
 * sends its arguments as query parameters to one path and ignores the reply. Any exception from
 * the client passes on to the caller.
 */
package fendelor.account;

import shared.onyx.file.ServerConfig;
import shared.onyx.util.Producer;
import shared.onyx.web.Credentials;
import shared.onyx.web.QueryParams;
import shared.onyx.web.RestClient;

public class AccountService implements AccountApi {
  /**
   * The base address comes from a producer instead of a fixed string; the producer builds it from
   * the server config's authenticate entry.
   */
  private RestClient<Object> client = new RestClient<Object>(new Producer() {
    @Override
    public Object produce() {
      return getAuthUrl();
    }

    public String getAuthUrl() {
      return ServerConfig.getInstance().buildUrl(ServerConfig.authenticate);
    }
  }, Object.class, false);

  @Override
  public void login(Credentials credentials) throws Exception {
    client.forPath("login").queryOne(new QueryParams().addCredentials(credentials));
  }

  @Override
  public void create(String email) throws Exception {
    client.forPath("create").queryOne(new QueryParams().addParam("email", email));
  }

  @Override
  public void changePassword(Credentials credentials, String newPassword) throws Exception {
    // The credentials' user name goes out as the email parameter, next to the current password and
    // the new one.
    client.forPath("changepassword").queryOne(//
        new QueryParams().addParam("email", credentials.getUserName())//
            .addParam("password", credentials.getPassword())//
            .addParam("newpassword", newPassword));
  }

  @Override
  public void forgotPassword(String email) throws Exception {
    client.forPath("forgotpassword").queryOne(new QueryParams().addParam("email", email));
  }
}
