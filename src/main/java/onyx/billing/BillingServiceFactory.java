/*
 * Picks the PaymentService implementation; each call returns a new PlayBillingService.
 */
package onyx.billing;

public class BillingServiceFactory {
	
	public static PaymentService create() {
		return new PlayBillingService();
	}
}
