/*
 * Routes payment calls from shared code to one static PaymentService built at class load by
 * BillingServiceFactory, so every AppPayment instance and the static activity hooks share that
 * service and its BillingConnection. Instance methods pass straight through; while service is
 * null, queries answer null or false and actions do nothing. The host activity drives the static
 * hooks: init starts binding, results from launched purchase screens come back through
 * onActivityResult, and uninit releases the binding.
 */
package onyx.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import shared.onyx.payment.PaymentCallback;
import shared.onyx.payment.PaymentProvider;
import shared.onyx.payment.PaymentRequest;
import shared.onyx.payment.ProductsListener;
import shared.onyx.payment.StoreProvider;
import shared.onyx.util.Logger;

public class AppPayment implements PaymentProvider {
	
	/**
	 * Public and non-final, so it can be replaced at run time; each method below reads it afresh.
	 */
	public static PaymentService service = BillingServiceFactory.create();

	@Override
	public StoreProvider getStore() {
		return service != null ? service.getStore() : null;
	}
	
	@Override
	public boolean isAvailable() {
		return service != null ? service.isAvailable() : false;
	}
	
	@Override
	public void queryProducts(String[] productIds, ProductsListener listener) throws Exception {
		if (service != null) {
			service.queryProducts(productIds, listener);
		}
	}
	
	@Override
	public void startPayment(PaymentRequest paymentRequest) {
		if (service != null) {
			service.startPayment(paymentRequest);
		}
	}
	
	@Override
	public boolean supportsSubscriptions() {
		return service != null ? service.supportsSubscriptions() : false;
	}

	@Override
	public void initialize(final PaymentCallback handler) throws Exception {
		if (service != null) {
			service.initialize(handler);
		}
	}
	
	/**
	 * The store's record of this app's purchases: the bound billing service, or null while none is
	 * bound.
	 */
	public static IInAppBillingService getPurchases() {
		// Reads the binder from the BillingConnection singleton, not from service; service is only
		// checked for null.
		return service != null ? BillingConnection.instance.billingService : null;
	}
	
	public static void init(Activity activity) {
		// Exceptions are logged, not thrown, so lifecycle callers never fail here; queryProducts
		// and initialize, by contrast, let theirs through.
		try {
			if (service != null) {
				service.init(activity);
			}
		} catch (Exception e) {
			Logger.logErrorWithCause("AppPayment.init", e);
		}
	}
	
	public static void uninit(Activity activity) {
		try {
			if (service != null) {
				service.uninit(activity);
			}
		} catch (Exception e) {
			Logger.logErrorWithCause("AppPayment.uninit", e);
		}
	}
	
	public static void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		try {
			if (service != null) {
				service.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Logger.logErrorWithCause("AppPayment.onActivityResult", e);
		}
	}

}
