/*
 * Holds the one connection to the store's in-app billing service and finishes purchases whose
 * store screen has returned. bind registers a ServiceConnection whose callbacks set or clear
 * billingService, which PlayBillingService and AppPayment read directly. PlayBillingService stores
 * the launched request in pendingPurchase; onActivityResult matches the returned request code
 * against it, reports the outcome to the request's listener, clears it and consumes the bought
 * item in the background.
 */
package onyx.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import javax.microedition.midlet.MIDlet;

import org.json.JSONException;
import org.json.JSONObject;

import shared.onyx.payment.PaymentRequest;
import shared.onyx.payment.PaymentResult;
import shared.onyx.util.Logger;

class BillingConnection {
	
	/**
	 * Set only by the connection callbacks: null before the first connect and after a disconnect,
	 * so every reader checks it.
	 */
	public IInAppBillingService billingService = null;	
	private ServiceConnection serviceConnection;
	/**
	 * At most one purchase in flight; launchPurchase refuses to start another while this is set.
	 */
	public PaymentRequest pendingPurchase;

	public static BillingConnection instance = new BillingConnection();
	
	public void bind(Activity activity) {
		// A fresh connection object per bind, so unbind releases the latest one.
		createServiceConnection();
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, as bindService requires for service
		// intents.
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void unbind(Activity activity) {
		if (serviceConnection != null) {
			activity.unbindService(serviceConnection);
		}
	}
	
	private void createServiceConnection() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				Logger.writeLine("onServiceDisconnected!");
			}

			@Override
			public void onServiceConnected(ComponentName name,IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
			}
		};
	}
	
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		Logger.writeLine("onActivityResult: " + requestCode + " -> " + resultCode + "(-1=OK)");
		
		PaymentRequest tmpRequest = pendingPurchase;
		// Results with no pending request, or with another request's code, are logged and dropped;
		// in the second case pendingPurchase stays set.
		if (tmpRequest == null) {
			Logger.logError("onActivityResult - no pending request? Data: " + data);
			return;
		}
		
		if (tmpRequest.requestCode != requestCode) {
			Logger.logError("onActivityResult - other pending request? Data: " + data);
			return;
		}
		
	    // A cancelled screen or missing data is reported as a failure carrying the request's
	    // payload.
	    if (resultCode != Activity.RESULT_OK || data == null) {
	    	Logger.logError("Failed to parse purchase data. ResultCode:" + resultCode + "\nData: " + data);
			String msg = "Ergebnis: " + resultCode;
			PaymentResult result = PaymentResult.createFailure(tmpRequest.provider, tmpRequest.payload, msg);
			tmpRequest.listener.onPaymentFinished(result);
			pendingPurchase = null;
	    } else {
	    	
	    	try {
			    int response = data.getIntExtra("RESPONSE_CODE", 0);
			    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	            JSONObject jo = new JSONObject(purchaseData);
	            String productId = jo.getString("productId");
	            String orderId = jo.getString("orderId");
	            String purchaseToken = jo.getString("purchaseToken");
	            Logger.writeLine("You have bought Product: "+ productId +  "   Order-ID: "+ orderId);
	            
	            // Success reports product and order ids only; the token is left unset in the
	            // result and used solely for consuming below.
	            PaymentResult result = PaymentResult.createSuccess(tmpRequest.provider, productId, orderId, PaymentResult.UNSET_TOKEN, PaymentResult.UNSET_VALUE);
	    		tmpRequest.listener.onPaymentFinished(result);
				// Cleared before the consume starts, so a new purchase can be launched while
				// consumption runs.
				pendingPurchase = null;
	            
				if (purchaseToken != null) {
					final String token = purchaseToken;
					// The consume is a blocking remote call, so it runs on its own thread;
					// consuming lets the same product be bought again.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								int purchaseResponse = billingService.consumePurchase(3,MIDlet.a().getPackageName(), token);
							    Logger.writeLine("purchase response: " + purchaseResponse);
							} catch (RemoteException e) {
								Logger.writeLine("Consume Purchase failed: " + e);
							}
						}
					}).start();
				}
	    	} catch (JSONException e) {
	    		Logger.logError("Failed to parse purchased data. " + e.getMessage() + "\nData: " + data);
	    		String msg = e.getMessage();
	    		e.printStackTrace();
	    	}
	    }
	}	
}
