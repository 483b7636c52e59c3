/*
 * The outcome of a store purchase. The constructor is private, so instances come from
 * createSuccess or createFailure, which both take the StoreProvider from the given
 * PaymentProvider. fillProperties copies the result into license-request properties under "inapp."
 * keys, and LicenseRequest.applyResult calls it. A success holds product, transaction and customer
 * data; a failure holds an error.
 */
package shared.onyx.payment;

import shared.onyx.service.Credential;
import shared.onyx.service.TokenSource;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.PropertyMap;

/**
 * The outcome of a payment, written into license request properties.
 */
public class PaymentResult
{
  public static final String UNSET_TOKEN = null;
  public static final String UNSET_VALUE = null;

  private PaymentResult()
  {
  }

  public String error;
  public StoreProvider provider;
  public String productId;
  public String transactionId;
  /**
   * Neither factory sets this, so it stays false unless assigned directly.
   */
  public boolean restored;

  public boolean successful;
  public String customerEmail;
  public String customerName;

  public static PaymentResult createSuccess(PaymentProvider provider, String productId, String transactionId, String customerEmail, String customerName)
  {
    PaymentResult result = new PaymentResult();
    result.provider = provider.getStore();
    result.successful = true;
    result.productId = productId;
    result.transactionId = transactionId;
    result.customerEmail = customerEmail;
    result.customerName = customerName;
    return result;
  }

  public static PaymentResult createFailure(PaymentProvider provider, String productId, String error)
  {
    PaymentResult result = new PaymentResult();
    result.provider = provider.getStore();
    result.successful = false;
    // The productId argument is stored as transactionId and productId stays null. fillProperties
    // therefore writes it under inapp.transactionid and writes no inapp.productid.
    result.transactionId = productId;
    result.error = error;
    return result;
  }

  public void fillProperties(TokenSource forTokens, PropertyMap properties)
  {
    // inapp.successful, providerid and isrestored are always written; the other keys only when
    // their field is non-null. provider must be non-null, as both factories ensure.
    properties.put("inapp.successful", this.successful ? "true" : "false" );
    properties.put("inapp.providerid", provider.getName());

    if (this.error != null)
    {
      properties.put("inapp.error", this.error);
    }

    if (this.productId != null)
    {
      properties.put("inapp.productid", this.productId);
    }

    if (this.transactionId != null)
    {
      properties.put("inapp.transactionid", this.transactionId);
    }

    if (this.customerName != null)
    {
      properties.put("inapp.customername", this.customerName);
    }

    // Whitespace-only email counts as missing. The fallback uses the secret of the first
    // credential from forTokens, when one exists and is non-null.
    if (this.customerEmail != null && this.customerEmail.trim().length() > 0)
    {
      properties.put("inapp.customeremail", this.customerEmail);
    } else if (forTokens != null)
    {
      DynamicArray<Credential> useTokens = forTokens.getTokens();
      if (useTokens != null && useTokens.size() > 0)
      {
        Credential firstCred = useTokens.elementAt( 0 );
        String firstCredSecret = firstCred.getSecret();
        if( firstCredSecret != null )
        {
          properties.put("inapp.customeremail", firstCredSecret);
        }
      }
    }

    properties.put("inapp.isrestored", this.restored ? "true" : "false" );
  }

  @Override
  public String toString()
  {
    // Returns the transactionId, which may be null.
    return this.transactionId;
  }
}
