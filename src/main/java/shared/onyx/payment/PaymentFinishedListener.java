package shared.onyx.payment;

/**
 * Notified when a payment has finished.
 */
public interface PaymentFinishedListener
{
  /**
   * Receives both successful and failed results. Check result.successful.
   */
  void onPaymentFinished(PaymentResult result);
}
