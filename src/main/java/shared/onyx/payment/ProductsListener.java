/*
 * Receives the ProductInfo array that PaymentProvider.queryProducts asks for.
 */
package shared.onyx.payment;

public interface ProductsListener
{
  void onProductsReceived(ProductInfo[] forProducts);
}
