package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service (version 3 AIDL interface), which lives in
 * the Play store app. Stub.asInterface gives the one in-process stand-in whatever binder the
 * bind to com.android.vending delivered. It answers unpaid: nothing is owned, and a buy intent
 * opens a Play purchase screen that does not exist here, so the purchase never completes (its
 * activity result can only be a cancel). A product is known only after Stub.offer, and only a
 * test's own Stub.purchase makes a purchase; the app's consumePurchase removes it again.
 * Response codes: 0 OK, 3 billing unavailable, 4 item unavailable, 5 developer error, 7 item
 * already owned, 8 item not owned.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final Stub service = new Stub();
        /** sku to its SKU details JSON. */
        private static final Map<String, String> products = new LinkedHashMap<String, String>();
        /** purchase token to purchase data. */
        private static final Map<String, JSONObject> purchases = new LinkedHashMap<String, JSONObject>();

        private Stub() {
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return service;
        }

        /** Makes an in-app product known to getSkuDetails and buyable. */
        public static synchronized void offer(String sku, String price, String title, String description) {
            try {
                products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("price", price).put("title", title).put("description", description).toString());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * For tests only: the package now owns the product, as after a completed purchase.
         * Returns the purchase data (INAPP_PURCHASE_DATA).
         */
        public static synchronized String purchase(String packageName, String sku) {
            String token = UUID.randomUUID().toString();
            try {
                JSONObject data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", token);
                purchases.put(token, data);
                return data.toString();
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                answer.putInt("RESPONSE_CODE", 5);
                return answer;
            }
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle answer = new Bundle();
            if (owned(packageName, sku)) {
                answer.putInt("RESPONSE_CODE", 7);
            } else if (!products.containsKey(sku)) {
                answer.putInt("RESPONSE_CODE", 4);
            } else {
                Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                        .setPackage("com.android.vending").putExtra("sku", sku);
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
                        0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            for (JSONObject purchase : purchases.values()) {
                if (packageName.equals(purchase.optString("packageName"))) {
                    skus.add(purchase.optString("productId"));
                    data.add(purchase.toString());
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return answer;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            JSONObject purchase = purchases.get(purchaseToken);
            if (purchase == null || !packageName.equals(purchase.optString("packageName"))) {
                return 8;
            }
            purchases.remove(purchaseToken);
            return 0;
        }

        private static boolean owned(String packageName, String sku) {
            for (JSONObject purchase : purchases.values()) {
                if (packageName.equals(purchase.optString("packageName"))
                        && sku.equals(purchase.optString("productId"))) {
                    return true;
                }
            }
            return false;
        }
    }
}
