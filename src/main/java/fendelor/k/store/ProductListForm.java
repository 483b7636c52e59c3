/*
 * List screen of store products. loadProducts shows this form with a ticker; a background task
 * then refreshes licenses, loads the products and, when trusted keys are given, sorts them by
 * those keys and the current location. Its finish step rebuilds the list from the products array.
 * Selecting an item fetches store details if they are missing, links them to products whose folder
 * equals a store product id and opens ProductDetailForm. The products array is shared by the
 * background tasks and command handling, and its indexes follow the list order.
 */
package fendelor.k.store;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import app.device.AppContext;

import javax.microedition.ui.Image;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.android.AndroidPlatform;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.payment.PaymentCallback;
import shared.onyx.payment.ProductsListener;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.util.Background;
import shared.onyx.util.ByteData;
import shared.onyx.util.DateUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.web.dto.WebLicenseInfoDto;

import fendelor.apps.common.AppCore;
import fendelor.license.NodeRegistry;
import fendelor.k.service.ServiceHolder;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public class ProductListForm extends ItemContainer implements CommandListener
{
	private static final Command buyCommand = new Command(StringTable.bF, 5, 1);
	private static final Command restoreCommand = new Command(StringTable.bu, 1, 1);
	private static final Command infoCommand = new Command(StringTable.nv, 1, 2);
	
	private ProductInfo[] products;
	private ProductDetailForm detailsForm;
	private Displayable previousScreen;
	private DynamicArray<WebLicenseInfoDto> licenseInfos = new DynamicArray<WebLicenseInfoDto>();
	private DynamicArray<CheckBoxItem> images = new DynamicArray<CheckBoxItem>();
	private NodeRegistry request;
	
	public ProductListForm()
	{
		super(StringTable.bs, 3);
		this.addCommand(DisplayManager.backCommand);
		
		// The restore command is offered under the same two conditions that restorePurchases
		// checks.
		if(ServiceHolder.getService().supportsSubscriptions() || AppContext.getCurrent().getPurchases() != null)
		{
		    this.addCommand(restoreCommand);
		}
		
		this.addCommand(infoCommand);
		// Making buy the select command means activating a list item reaches the buyCommand
		// branch.
		this.setSelectCommand(buyCommand);
		
		setCommandListener(this);
	}
	
	public void loadProducts(NodeRegistry request, ByteData[] trustedKeys, boolean addPosFilter)
	{
	    this.request = request;
        // The current screen is captured before navigating here so that Back can return to it.
        this.previousScreen = DisplayManager.getHost().getCurrentScreen();
	    this.setTicker(new Ticker(StringTable.bt));
        DisplayManager.getHost().navigateTo(this);
	    
        Coordinate location = null;
        // The location is looked up only for a non-empty trusted key set with the filter
        // requested. On failure it stays null and sorting runs without it.
        if(trustedKeys != null && trustedKeys.length > 0 && addPosFilter)
        {
            try
            {
                location = AppCore.getInstance().getLocationService().getCurrentLocation();
            }
            catch(Exception ex)
            {
                Logger.logErrorWithCause("Get currentLocation failed!", ex);
            }
        }
        final Coordinate currentLocation = location;
        
		TaskExecutor.execute2(new Task()
		{
			public void execute() 
			{
                // The catalog is released before refreshing, so getProducts rebuilds from the
                // refreshed licenses.
                ProductCatalog.getInstance().release();
			    if(request != null)
			        ProductCatalog.getInstance().refreshLicenses(request);
				products = ProductCatalog.getInstance().getProducts(true);
                if(trustedKeys != null && trustedKeys.length > 0)
                    products = ProductCatalog.sortProducts(products, trustedKeys, currentLocation, false);
			}
			
			public void finish()
			{
                // Replaces every item. If products is null the list stays empty, and any failure
                // recorded by the task is reported.
                deleteAll();
				if(products != null)
				{
					for(int i = 0; i < products.length; i++)
						addItem2(createItem(products[i]));
				}
				if(failure != null)
					Logger.reportError("Error retrieving product-information.", failure);
                setTicker(null);
			}
		});
	}
	
	@Override
	public void commandAction(Command command, Displayable d)
	{
	    try
	    {
    	    if(command == DisplayManager.backCommand)
            {
                DisplayManager.getHost().navigateTo(previousScreen);
            }
    	    else if(command == restoreCommand)
    	    {
    	        this.restorePurchases();
    	    }
    	    else if(command == infoCommand)
    	    {
    	        // Resets the NodeRegistry that was passed to loadProducts.
    	        this.request.reset();
    	    }
    	    else
    	    {
        		// The index goes straight into products because items were appended in the same
        		// order. A bad index or a null array throws, and the outer catch swallows it.
        		int productnr = this.getSelectedIndex(); 
        		ProductInfo product = this.products[productnr];
        		if(product == null)
        		{
        			Logger.logHint("No product selected! (" + productnr + ")");
        			return;
        		}
        		else if(product instanceof ProductStub)
        		{
        			return;
        		}
        		
        		if(command == buyCommand)
        		{
        			this.showProductDetails(product);
        		}
    	    }
	    }
	    catch(Exception ex){}
	}
	
	private void restorePurchases() throws Exception
	{
	    if(ServiceHolder.getService().supportsSubscriptions())
	    {
            setTicker(new Ticker(StringTable.bu + "..."));
            final Vector packages = new Vector();
            final ProductListForm self = this;
            ServiceHolder.getService().initialize(new PaymentCallback()
            {
            });
	    }
    
	    // Runs independently of the subscription branch, so both restores can happen in one call.
	    if(AppContext.getCurrent().getPurchases() != null)
	    {
	        AndroidPlatform.instance.runNow(new Runnable()
	        {
                @Override
                public void run()
                {
                    PackFile.restore(AppContext.getCurrent().getPurchases());
                }
	        });
	    }
	}
	
	private void showProductDetails(final ProductInfo product)
	{
		try
		{
			setTicker(new Ticker(StringTable.bt));
			final ProductListForm self = this;
			TaskExecutor.execute2(new Task(true)
			{
				@Override
				public void execute() throws Exception
				{
					// Store details are queried only when missing and only if the service is
					// available; every path calls dispatch.
					if(product.productDetails == null)
					{
						if(ServiceHolder.getService().isAvailable())
						{
							ServiceHolder.getService().queryProducts(ProductCatalog.getProductNames(products), new ProductsListener()
							{
								public void onProductsReceived(shared.onyx.payment.ProductInfo[] products)
								{
									if(products != null)
										ProductListForm.linkTransactions(ProductListForm.this.products, products);
									dispatch();
								}
							});
						}
						else
						{
						    dispatch();
						}
					}
					else
					{
						dispatch();
					}
				}
				
				@Override
				public void finish()
				{
					setTicker(null);
					try
					{
						// self is used because inside the task this refers to the Task, not the
						// form.
						detailsForm = new ProductDetailForm(self, product);
						DisplayManager.getHost().navigateTo(detailsForm);
					}
					catch(Exception ex)
					{
						Logger.reportError("Error displaying product details.", ex);
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static void linkTransactions(ProductInfo[] products, shared.onyx.payment.ProductInfo[] transactions)
	{
		Hashtable storeIds = new Hashtable();
		// Indexed by store product id; a later entry with the same id replaces an earlier one.
		for(int i = 0; i < transactions.length; i++)
			storeIds.put(transactions[i].productId, transactions[i]);
		
		for(int i = 0; i < products.length; i++)
		{
            if(products[i].folder != null)
                products[i].productDetails = (shared.onyx.payment.ProductInfo)storeIds.get(products[i].folder);
		}
	}
	
	private static ListItem createItem(ProductInfo product)
	{
		ListItem item;
		if(product instanceof ProductStub)
		{
			// Stubs show only their title and cannot be selected for purchase.
			item = new ListItem(product.title, null, "");
		}
		else
		{
	        // A lock icon marks products without a primary transaction, an unlock icon those with
	        // one.
	        Image icon = IconLoader.loadIconStyled(IconLoader.IconLocation.LIST, Background.WHITE, product.primaryTransaction == null ? "lock_normal.svg" : "unlock_normal.svg");
	        String endDate = "";
	        String versionText = "";
			try
			{
		        if(product.primaryTransaction != null)
		        {
		        	long expiry = product.primaryTransaction.getExpiry();
					// An expiry of 0 or less means no end date line is shown.
					if(expiry > 0)
					{
						Date dt = new Date(expiry);
						endDate = "\n" + StringTable.bG + " " + DateUtils.formatDateTime(dt);
					}
					int version = product.primaryTransaction.getVersion();
					if(version > 0)
						versionText = "\n" + StringTable.np + " " + version;
		        }
			}
	        catch(Exception ex)
	        {
	            // A failure keeps the lines built so far; for example, an end date formatted
	            // before getVersion throws is still shown.
	            Logger.logErrorWithCause("EndDate Parsing", ex);
			}
	        
			item = new ListItem(product.title, icon, product.description + endDate + versionText);
		}
		return item;
	}
}
