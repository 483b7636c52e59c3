/*
 * Holds one store product: key and license bytes, catalog texts, a bounding box, linked store
 * details, up to two license records and purchased and subscribed flags, set through chainable
 * mark methods. A product is identified by a key string made of the hex license bytes, an
 * underscore and the bounding box key text, or nothing after the underscore when there is no box.
 * verify compares a LicenseRecord against this product by that key. Info text and image are read
 * on demand from resources in the lower-cased folder.
 */
package fendelor.k.store;

import java.io.ByteArrayInputStream;

import javax.microedition.ui.Image;

import onyx.resource.Resources;

import shared.onyx.geo.BoundingBox;
import shared.onyx.license.LicenseRecord;
import shared.onyx.util.StringUtil;
import shared.onyx.web.dto.WebLicenseInfoDto;

import fendelor.license.Node;

public class ProductInfo
{
    public static String empty = "";
	
	public LicenseRecord primaryTransaction;
	public LicenseRecord fallbackTransaction;
	public WebLicenseInfoDto webLicenseInfo;
    public shared.onyx.payment.ProductInfo productDetails;
    public String folder;
    public String title;
    public String description;
    public String link;
    public BoundingBox signer;
    public byte[] keyBytes;
    public byte[] licenseBytes;
    
    private boolean purchased;
    private boolean subscribed;
    
    public ProductInfo(Node key, String folder, String title, String description, String link, BoundingBox signer, Node licencse)
    {
        // A null key leaves keyBytes null.
        if(key != null)
        	this.keyBytes = key.data;
        this.folder = folder;
        this.title = title;
        this.description = description;
        this.link = link;
        this.signer = signer;
        
        // licenseBytes falls back to the key data when no license node is given; with both missing
        // it stays null.
        if(licencse != null)
            this.licenseBytes = licencse.data;
        else if(key != null)
            this.licenseBytes = key.data;
    }
    
    public ProductInfo markPurchased()
    {
    	this.purchased = true;
    	return this;
    }
    
    public boolean hasLicense()
    {
        // A product that is not purchased always counts as licensed; a purchased one needs a
        // primary transaction.
        return this.purchased ? this.primaryTransaction != null  : true;
    }
    
    public boolean isPurchased()
    {
        return this.purchased;
    }

	public ProductInfo markSubscribed()
	{
		this.subscribed = true;
		return this;
	}

	public boolean isSubscribed()
	{
		return this.subscribed;
	}
	
	public String getKey(boolean useSigner)
	{
	    if(useSigner)
	        return ProductInfo.keyFor(this.licenseBytes, this.signer);
	    else
	        return ProductInfo.keyFor(this.licenseBytes, null);
	}
	
	public LicenseRecord getTransaction()
	{
	    // The primary record is preferred, then the fallback; with neither, the result is null.
	    if(this.primaryTransaction != null)
	        return this.primaryTransaction;
	    if(this.fallbackTransaction != null)
            return this.fallbackTransaction;
	    return null;
	}
	
	public static String keyOf(LicenseRecord tran)
	{
	    BoundingBox key = null;
	    // If getKey fails the box is dropped, so the key ends right after the underscore.
	    try{key = tran.getKey();}catch(Exception ex){}
	    return keyFor(tran.getChecksum(), key);
	}
	
	public static String keyOfBytes(byte[] licBytes)
	{
	    return keyFor(licBytes, null);
	}

    public boolean verify(LicenseRecord record)
    {
        // Both sides use the signer, so a record matches only when both its checksum and its
        // bounding box key text match this product.
        String key = keyFor(record.getChecksum(), record.getKey());
        String key2 = this.getKey(true);
        boolean eq = key2.equals(key);
        return eq;
    }
    
    private static String keyFor(byte[] licBytes, BoundingBox key)
    {
        // With a null box the result has the form hex + "_", with nothing after the underscore.
        return StringUtil.bytesToHex(licBytes) + "_" + (key != null ? key.toKeyString() : "");
    }
	
	public String getInfo()
	{
		try
		{
			// Any failure, including a missing resource, gives an empty string rather than an
			// exception.
			return new String(this.readResource("info.txt"), "ISO-8859-1");
		}
		catch(Exception ex)
		{
			return "";
		}
	}
	
	public Image getImage()
	{
		try
		{
			byte[] data = this.readResource("image.png");
			// Returns null when the resource is missing or cannot be decoded as an image.
			if(data != null)
				return Image.createImage(new ByteArrayInputStream(data));
		}
		catch(Exception ex){}
		return null;
	}
	
	private byte[] readResource(String name)
	{
		// The folder is lower-cased before lookup; a null folder throws here, which both callers
		// catch.
		return Resources.loadBytes(this.folder.toLowerCase(), name);
	}
}
