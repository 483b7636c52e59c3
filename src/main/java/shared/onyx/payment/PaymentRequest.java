package shared.onyx.payment;

/**
 * Description of a request to buy a product.
 * <p/>
 * Fill in the arguments then pass to PaymentProvider.startPayment() to kick
 * off a new request for a payment.
 */
public class PaymentRequest
{
  public PaymentProvider provider;
  public String payload;
  public int requestCode;
  public PaymentFinishedListener listener;
  public String productId;

  /**
   * Only listener and productId are checked. provider, payload and requestCode may stay unset.
   */
  public void validate() throws Exception
  {
    if (this.listener == null)
    {
      throw new Exception("AppPaymentRequest.mPaymentFinished must not be null!");
    }

    if (this.productId == null)
    {
      throw new Exception("AppPaymentRequest.mProductId must not be null!");
    }
  }

  /**
   * Other fields keep their defaults: null references and requestCode 0.
   */
  public PaymentRequest(String productId, PaymentFinishedListener listener)
  {
    super();

    this.productId = productId;
    this.listener = listener;
  }
}
