package fendelor.account.data;

/**
 * The private constructor limits instances to the constants declared here.
 */
public final class Backend {
  public static final Backend DEFAULT = new Backend("apemap");

  private String name;

  private Backend(String name) {
    this.name = name;
  }

  /** provides the name of this backend. */
  public String getName() {
    return name;
  }

  /** provides the string key for this account record. */
  public String getAccountKey() {
    // For DEFAULT this gives "account.apemap".
    return "account." + name;
  }
}
