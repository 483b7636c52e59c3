/*
 * A fixed set of five store identities made as static constants. Each constructor call registers
 * the instance under its lowercased name. getName supplies the inapp.providerid value
 * PaymentResult writes, and in-app support is flagged for every store except shop.
 */
package shared.onyx.payment;

import java.util.Hashtable;

/**
 * This is all the known purchase providers.  They are a singleton set.
 *
 */
public class StoreProvider
{
  /**
   * This must stay above the constants: static initializers run in textual order, and each
   * constructor puts into this map.
   */
  static private Hashtable providersByName = new Hashtable();

  public static StoreProvider ANDROID = new StoreProvider("android", true);
  public static StoreProvider SAMSUNG = new StoreProvider("samsung", true);
  public static StoreProvider AMAZON = new StoreProvider("amazon", true);
  public static StoreProvider IPHONE = new StoreProvider("iphone", true);
  public static StoreProvider SHOP = new StoreProvider("shop", false);

  private String name;
  private boolean inAppSupported;

  private StoreProvider(String withName, boolean supportsInApp)
  {
    name = withName;
    inAppSupported = supportsInApp;

    providersByName.put(this.name.toLowerCase(), this);
  }

  public String getName()
  {
    return name;
  }
}
