/*
 * Detail screen for one product. It shows the product image, a license summary for a held product
 * that is not subscribed, its info text, the price with a buy entry, an optional link and a notice
 * when the platform is not trusted. Buying starts the payment provider in a background task and
 * uses the form's ticker as the busy marker. On success, the transaction is sent as a license
 * request keyed by the product's key bytes in hex. While the ticker is set, both Back and a second
 * purchase are refused with a hint.
 */
package fendelor.k.store;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.Spacer;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.android.AndroidPlatform;

import shared.onyx.lang.StringTable;
import shared.onyx.payment.PaymentFinishedListener;
import shared.onyx.payment.PaymentRequest;
import shared.onyx.payment.PaymentResult;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.license.LicenseFormatter;
import fendelor.license.LicenseMessages;
import fendelor.k.license.LicenseRequest;
import fendelor.k.service.ServiceHolder;
import fendelor.store.IconLoader;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class ProductDetailForm extends Form implements CommandListener
{
	private ProductInfo product;
	private Displayable returnScreen;
	
	public ProductDetailForm(Displayable host, ProductInfo product)
	{
		super(product.title);
		
		this.product = product;
		this.returnScreen = host;
		
		this.addCommand(DisplayManager.backCommand);
		this.setCommandListener(this);
		
		Image image = product.getImage();
		if(image != null)
            this.append(new IconLabelItem(null, image, 1, null));
		
		// The summary appears only for a product that is not subscribed, holds a primary
		// transaction and has a version above 0.
		if(!product.isSubscribed() && product.primaryTransaction != null)
		{
			int version = product.primaryTransaction.getVersion();
			if(version > 0)
			{
    			this.append(new Spacer(StringTable.bD));
    			if(product.webLicenseInfo != null)
				for(String line : LicenseFormatter.summaryLines(product.webLicenseInfo))
					this.append(new StringItem(null, line));
    			else
    			    this.append(new StringItem(null, StringTable.ce + "\"" + version + "\""));
    			this.append(new Spacer(StringTable.bE));
            }
		}
		
		// getInfo returns an empty string when info.txt cannot be read, so this item may be blank.
		this.append(new StringItem(null, "" + product.getInfo()));
		
		if(!product.isSubscribed())
		{
            String price = StringTable.ci;
            // Keeps the default text until store details have been linked to the product; the
            // store product's title is then shown in the price row.
            if(product.productDetails != null)
                price = product.productDetails.title;
    		this.append(new Spacer(5, 5));
    		this.append(new StringItem(StringTable.cf, price));
    		
    		this.append(new ActivatableItem(StringTable.cg)
    		{
    			@Override
    			protected void onActivate()
    			{
    				startPurchase(product);
    			}
    		});
		}
		
		if(product.link != null && product.link.length() > 0)
		{
			this.append(new ActivatableItem(StringTable.ch)
			{
				@Override
				protected void onActivate()
				{
					Dialogs.openPlatformUrl(product.link);
				}
			});
		}
		
		// The trust notice is added only on a platform that does not report itself as trusted.
		if(!AndroidPlatform.instance.isTrusted())
		{
			this.append(new IconLabelItem(StringTable.qi, IconLoader.loadImage("trust.png"), 2, ""));
		}
	}
	
	@Override
	public void commandAction(Command item, Displayable host)
	{
		if(item == DisplayManager.backCommand)
        {
			// Back is blocked while a purchase runs so that the payment result is still handled by
			// this form.
			if(this.hasPendingPurchase())
			{
				Logger.logHint(StringTable.cj);
			}
			else
			{
				DisplayManager.getHost().navigateTo(returnScreen);
			}
        }
	}
	
	private boolean hasPendingPurchase()
	{
		// The ticker doubles as the pending-purchase flag: buyProduct sets it and the task's
		// finish clears it.
		return this.getTicker() != null;
	}
	
	private void startPurchase(final ProductInfo product)
	{
		if(this.hasPendingPurchase())
		{
			Logger.logHint(StringTable.wG);
			return;
		}
		
		// A product that already holds a primary transaction shows its version in a message
		// instead of being bought again.
		if(product.primaryTransaction != null)
		{
			Dialogs.showMessage(StringTable.ax, StringTable.wH + product.primaryTransaction.getVersion() + ")");
		}
		else
		{
            AndroidPlatform.instance.runNow(new Runnable()
            {
                @Override
                public void run()
                {
                    buyProduct(product);
                }
            });
		}
	}
	
	private void buyProduct(final ProductInfo product)
	{
		// The one-element array lets the anonymous payment listener hand its result to finish,
		// because a captured local must stay final.
		final PaymentResult[] results = new PaymentResult[1];
		
		this.setTicker(new Ticker(StringTable.wJ));
		TaskExecutor.execute2(new Task(true)
		{
			@Override
			public void execute() 
			{
				ServiceHolder.getService().startPayment(new PaymentRequest(product.productDetails.productId, new PaymentFinishedListener()
				{
					public void onPaymentFinished(PaymentResult result)
					{
						LicenseMessages.storeMessage("BougthTransaction: " + result.transactionId);
						results[0] = result;
						dispatch();
					}
				}));
			}
			
			public void finish()
			{
				setTicker(null);
				// If the listener stored nothing, r is null and nothing is shown or sent.
				PaymentResult r = results[0];
				if(r != null && r.successful == true)
				{
					sendTransaction(product, r);
				}
				else
				{
					// The comparison is by reference, so only the same string instance as the
					// literal "HiddenError" is kept silent.
					if(r != null && r.error != "HiddenError")
						Logger.logHint(StringTable.wN + "\n\"" + r.error + "\"");
				}
			}
		});
	}

	private void sendTransaction(ProductInfo product, PaymentResult t)
	{
		// The request is keyed by the product's key bytes in hex, together with the completed
		// payment result.
		new LicenseRequest().request(StringUtil.bytesToHex(product.keyBytes), t);
	}
}
