/*
 * A store payment backend: initialize it, query products for a ProductsListener, start purchases,
 * report availability and subscriptions, and give its StoreProvider.
 */
package shared.onyx.payment;

public interface PaymentProvider
{
  void startPayment(PaymentRequest request);

  void initialize(PaymentCallback onFinished) throws Exception;

  void queryProducts(String[] productIds, ProductsListener callback) throws Exception;

  boolean isAvailable();

  boolean supportsSubscriptions();

  StoreProvider getStore();
}
