package app.device;

import app.services.ServiceLocator;

import com.android.vending.billing.IInAppBillingService;

import onyx.billing.AppPayment;

/**
 * Reaches the platform's services (the backend host, the account tokens), which ServiceLocator
 * holds.
 */
public class AppContext {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}

	private static final AppContext current = new AppContext();

	public static AppContext getCurrent() {
		return current;
	}

	/** The store's record of the app's purchases, null while no store is bound. */
	public IInAppBillingService getPurchases() {
		return AppPayment.getPurchases();
	}
}
