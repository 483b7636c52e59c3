/*
 * Mutable account record holding the login credentials, a remembered flag, an enabled flag that
 * starts true, and a backend. The backend defaults to DEFAULT and is left out of serialization.
 */
package fendelor.account.data;

import shared.onyx.serial.SerialIgnore;
import shared.onyx.web.Credentials;

public class Account {
  private Credentials credentials;
  private boolean remembered;
  @SerialIgnore
  private Backend backend = Backend.DEFAULT;
  private boolean enabled = true;

  public Credentials getCredentials() {
    return credentials;
  }

  public void setCredentials(Credentials credentials) {
    this.credentials = credentials;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** provides the backend of this account. */
  public Backend getBackend() {
    return backend;
  }

  /**
   * Returns false both when no credentials are set and when the credentials report none
   * themselves.
   */
  public boolean hasCredentials() {
    return credentials != null && credentials.hasCredentials();
  }

  /**
   * Returns an empty string, not null, when no credentials are set; getPassword below follows the
   * same rule.
   */
  public String getEmail() {
    if (credentials != null) {
      return credentials.getUserName();
    }

    return "";
  }

  public String getPassword() {
    if (credentials != null) {
      return credentials.getPassword();
    }

    return "";
  }

  public boolean isRemembered() {
    return remembered;
  }

  public void setRemembered(boolean remembered) {
    this.remembered = remembered;
  }
}
