package fendelor.k.store;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import shared.onyx.payment.PaymentResult;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;

import fendelor.k.license.LicenseRequest;
import fendelor.k.service.ServiceHolder;

/**
 * Restores the packs bought in the store: every in-app purchase the store still lists as owned is
 * sent to the licence server again, as after a purchase, marked as restored. Only the licence the
 * server gives back unlocks a pack; without owned purchases nothing is restored.
 */
public class PackFile
{
	/**
	 * Returns how many owned purchases were matched to a catalog product and sent on.
	 */
	public static int restore(IInAppBillingService purchases)
	{
		int restored = 0;
		try
		{
			android.os.Bundle owned = purchases.getPurchases(3, MIDlet.a().getPackageName(), "inapp", (String) null);
			if(owned == null || owned.getInt("RESPONSE_CODE") != 0)
			{
				Logger.logError("Restore purchases: store answered " + (owned == null ? "nothing" : String.valueOf(owned.getInt("RESPONSE_CODE"))));
				return 0;
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if(dataList == null)
				return 0;
			ProductInfo[] products = ProductCatalog.getInstance().getProducts(false);
			for(int i = 0; i < dataList.size(); i++)
			{
				JSONObject purchase = new JSONObject(dataList.get(i));
				// Store ids are matched to the catalog folder as in the product list.
				String productId = purchase.getString("productId").toUpperCase();
				for(int j = 0; j < products.length; j++)
				{
					if(products[j] != null && productId.equals(products[j].folder) && products[j].keyBytes != null)
					{
						PaymentResult result = PaymentResult.createSuccess(ServiceHolder.getService(), productId, purchase.getString("orderId"), PaymentResult.UNSET_TOKEN, PaymentResult.UNSET_VALUE);
						result.restored = true;
						new LicenseRequest().request(StringUtil.bytesToHex(products[j].keyBytes), result);
						restored++;
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			Logger.logErrorWithCause("Restore purchases failed!", ex);
		}
		Logger.writeLine("Restored purchases: " + restored);
		return restored;
	}
}
