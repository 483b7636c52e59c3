/*
 * An empty type that PaymentProvider.initialize takes as its finished callback.
 */
package shared.onyx.payment;

public interface PaymentCallback
{
  
}
