/*
 * Implements payments for managed "inapp" products against the billing binder held by
 * BillingConnection. A purchase runs in steps: startPayment consumes items already owned, then on
 * the UI thread launchPurchase asks for a buy intent, records the request as the pending purchase
 * and opens the store screen; the outcome arrives later through onActivityResult, which
 * BillingConnection handles. Product ids go to the store in lower case and come back in upper
 * case.
 */
package onyx.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Time;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import org.json.JSONException;
import org.json.JSONObject;

import shared.onyx.payment.PaymentCallback;
import shared.onyx.payment.PaymentRequest;
import shared.onyx.payment.PaymentResult;
import shared.onyx.payment.ProductInfo;
import shared.onyx.payment.ProductsListener;
import shared.onyx.payment.StoreProvider;
import shared.onyx.util.Logger;

class PlayBillingService implements PaymentService {

	@Override
	public StoreProvider getStore() {
		return StoreProvider.ANDROID;
	}

	@Override
	public boolean isAvailable() {
		// False while unbound, on a remote failure, or when the store answers anything but 0 for
		// in-app billing.
		boolean isAvailable = false;
		IInAppBillingService service = BillingConnection.instance.billingService;
		if (service != null) {
			int response = -1;
			try {
				response = BillingConnection.instance.billingService.isBillingSupported(3, MIDlet.a().getPackageName(),
						"inapp");
				isAvailable = response == 0;
			} catch (RemoteException e) {}
		}
		return isAvailable;
	}

	@Override
	public void startPayment(final PaymentRequest request) {
		// Runs on the calling thread before the launch, so items left owned by earlier purchases
		// are consumed and can be bought again.
		consumePendingPurchases();
		final PlayBillingService self = this;
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					launchPurchase(request);
				}
				catch(Exception e) {
					// Any exception from the launch, such as the checks below, becomes a failure
					// result with its message instead of escaping the UI thread.
					request.listener.onPaymentFinished(PaymentResult.createFailure(self, request.payload, e.getMessage()));
				}
			}
		});
	}

	private void launchPurchase(final PaymentRequest request) throws Exception {
		// Set first so the failure results built here and the result BillingConnection builds
		// later name this service.
		request.provider = this;
		request.validate();
		
		if (BillingConnection.instance.pendingPurchase != null) {
			throw new Exception("Es ist bereits ein Kauf aktiv, es kann kein weiterer gestartet werden, bevor der Kauf abgeschlossen ist.");
		}

		IInAppBillingService mService = BillingConnection.instance.billingService;	
		if (mService == null) {
			throw new Exception("Bezahldienst nicht verfügbar!");
		}
		
		Time now = new Time();
		now.setToNow();
		// The payload is a fixed prefix plus the current time; it is stored on the request so
		// failure results carry it.
		String purchaseToken = "android_apemap_" + now.toString();
		
		request.payload = purchaseToken;
		
		int response = -1;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, MIDlet.a().getPackageName(), request.productId.toLowerCase(), "inapp", purchaseToken);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				Activity activity = (Activity) MIDlet.a();
				// A nine-digit code from 100000000 to 999999998; e.g. Math.random() = 0.5 gives
				// 100000000 + 449999999 = 549999999. BillingConnection compares it to the code
				// returned with the result.
				request.requestCode = 100000000 + (int)(Math.random() * 899999999);
				// Recorded before the screen opens so the result callback can find it.
				BillingConnection.instance.pendingPurchase = request;
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), request.requestCode,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));				
			}
			else {
				String msg = "Fehler im Bezahldienst!";
				// Codes 7, 6, 1 and 4 all give the already-bought message; any other non-zero code
				// keeps the generic one.
				switch (response) {
				case 7: // already owned the product
				case 6:
				case 1:
				case 4:					
					msg = "Produkt wurde bereits gekauft!";
					break;
				}
				
				PaymentResult data = PaymentResult.createFailure(this, request.payload, msg);
				request.listener.onPaymentFinished(data);				
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void queryProducts(String[] productIds, ProductsListener listener) throws Exception {
		// Lowercases the caller's array in place.
		for (int i = 0; i < productIds.length; i++) {
			productIds[i] = productIds[i].toLowerCase();
		}
		IInAppBillingService mService = BillingConnection.instance.billingService;
		if (mService == null) {
			throw new Exception("Error: Billing Service not available!");
		}
		ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(productIds));   
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(3,
				MIDlet.a().getPackageName(), "inapp", querySkus);
		int response = skuDetails.getInt("RESPONSE_CODE");
		// A non-zero store response, like a missing binder, aborts with an exception instead of
		// calling the listener.
		if (response != 0) {
			throw new Exception("Error: Product Info not available: " + response);
		}			
		ArrayList<String> responseList = skuDetails
				.getStringArrayList("DETAILS_LIST");
		ArrayList<ProductInfo> infos = new ArrayList<>();
		for (String thisResponse : responseList) {
			JSONObject object = new JSONObject(thisResponse);
			// Each entry becomes a ProductInfo with the id upper-cased and the store's price
			// string; the other two fields are left empty. A missing key throws out of the whole
			// query.
			String sku = object.getString("productId").toUpperCase();
			String price = object.getString("price");
			final String title = object.getString("title");
			final String description = object.getString("description");
			infos.add(new ProductInfo(sku, price,"","")); 
		}
		// Called once, on the calling thread, possibly with an empty array.
		listener.onProductsReceived(infos.toArray(new ProductInfo[infos.size()]));
	}

	@Override
	public boolean supportsSubscriptions() {
		return false;
	}

	@Override
	public void initialize(PaymentCallback handler) throws Exception {
		// Restoring purchases is not offered; AppPayment.initialize passes this exception on to
		// its caller.
		throw new Exception("restoreTransactions() - Not supported!");
	}

	
	public void consumePendingPurchases() {
		IInAppBillingService mService = BillingConnection.instance.billingService;
		if (mService == null) {
			return;
		}
		
		Bundle response = null;
		try {
			// A null continuation token asks for the first set of owned items; a remote failure
			// leaves response null and nothing is consumed.
			response = mService.getPurchases(3, MIDlet.a()
					.getPackageName(), "inapp", (String) null);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		
		if (response != null) {
			if (response.getInt("RESPONSE_CODE") == 0) {
			
				ArrayList<String> ownedSkus = response
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = response
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				// The item and data lists are parallel: index i of each describes the same
				// purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
		
					String purchaseData = purchaseDataList.get(i);
					String sku = ownedSkus.get(i);
					JSONObject j;
					String token = null;
					try {
						j = new JSONObject(purchaseData);
						token = j.getString("purchaseToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
					// An entry whose data does not parse is skipped, and a failed consume does not
					// stop the loop.
					if (token != null) {
						try {
							int purchaseResponse = mService.consumePurchase(3,
									MIDlet.a().getPackageName(), token);
							Logger.writeLine("Product " + sku + " consumed: "
									+ purchaseResponse);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void init(Activity activity) {
		BillingConnection.instance.bind(activity);
	}

	@Override
	public void uninit(Activity activity) {
		BillingConnection.instance.unbind(activity);
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		BillingConnection.instance.onActivityResult(requestCode, resultCode, data);
	}

}
