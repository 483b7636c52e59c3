/*
 * Holds a fixed list of products and answers lookups on it by folder, key prefix or license
 * record. refreshLicenses matches the license records stored in a NodeRegistry to products and
 * writes primaryTransaction, fallbackTransaction and webLicenseInfo into the shared ProductInfo
 * objects. getProducts(true), the lookups and sortProducts then see that state. sortProducts and
 * getProductNames are static helpers that order or list a given product array for display. One
 * catalog exists per process, created on the first getInstance call.
 */
package fendelor.k.store;

import java.util.Hashtable;
import java.util.Iterator;

import onyx.android.AndroidPlatform;
import shared.onyx.filter.Filter;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.license.LicenseRecord;
import shared.onyx.util.ByteData;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

import fendelor.license.LicenseService;
import fendelor.license.Node;
import fendelor.license.NodeRegistry;

public class ProductCatalog
{
	private static ProductCatalog	instance;

	private ProductListForm			licenseManager;

	/**
	 * Entry order matters for findProductByHash, which returns the first signer-less match but
	 * otherwise keeps the last matching entry.
	 */
	private ProductInfo[]			products	= new ProductInfo[] {
			new ProductInfo(NodeRegistry.AUSTRIAN_MAP_TMOBILE, "P15", "AustrianMap T-Mobile", StringTable.austrianMapDescription, "http://wiki.example/wiki/index.php/Produkt_AustrianMap_T-Mobile", BoundingBox.EMPTY, NodeRegistry.AUSTRIAN_MAP_TMOBILE).markSubscribed().markPurchased(),
			new ProductInfo(NodeRegistry.AUSTRIAN_MAP_TELERING, "P15", "AustrianMap Telering", StringTable.austrianMapDescription, "http://wiki.example/wiki/index.php/Produkt_AustrianMap_Telering", BoundingBox.EMPTY, NodeRegistry.AUSTRIAN_MAP_TELERING).markSubscribed().markPurchased(),
			new ProductInfo(NodeRegistry.FULL_VERSION, "P01", "Trailkit Pro", "Offline Karten mit Vorladen, alle Zoomstufen, 3D", "http://wiki.example/wiki/index.php/Produkt_Trailkit_Vollversion", BoundingBox.EMPTY, null),
			new ProductInfo(NodeRegistry.TOUR_SERVICE, "P05", "Trailkit Tourenservice", "mehr als 70.000 Touren ", "http://wiki.example/wiki/index.php/Produkt_Trailkit_Tourenservice", BoundingBox.EMPTY, null),
			new ProductInfo(NodeRegistry.KOMPASS_COMPLETE, "P07", "Kompass Komplett", "Kompass Wanderkarte von Deutschland, Österreich, Nord-Italien", "http://wiki.example/wiki/index.php/Produkt_Kompass_Karte_Komplett", BoundingBox.EMPTY, NodeRegistry.KOMPASS),
			new ProductInfo(NodeRegistry.KOMPASS_GERMANY, "P08", "Kompass Deutschland", "Kompass Wanderkarte von Deutschland", "http://wiki.example/wiki/index.php/Produkt_Kompass_Karte_Deutschland", new BoundingBox(5.24f, 47.1f, 18f, 55f), NodeRegistry.KOMPASS),
			new ProductInfo(NodeRegistry.KOMPASS_AUSTRIA, "P09", "Kompass Österreich", "Kompass Wanderkarte von Österreich", "http://wiki.example/wiki/index.php/Produkt_Kompass_Karte_Österreich", new BoundingBox(9.24899959564209f, 46.32799911499023f, 18f, 48.98300170898437f), NodeRegistry.KOMPASS),
			new ProductInfo(NodeRegistry.KOMPASS_NORTH_ITALY, "P10", "Kompass Nord-Italien", "Kompass Wanderkarte von Nord-Italien", "http://wiki.example/wiki/index.php/Produkt_Kompass_Karte_Italien", new BoundingBox(6.717999935150146f, 43.37300109863281f, 18f, 47.04299926757812f), NodeRegistry.KOMPASS),
			new ProductInfo(NodeRegistry.SWISS_MAP_NW, "P11", StringTable.swissMapNwTitle, StringTable.swissMapNwDescription, "http://wiki.example/wiki/index.php/Produkt_SwissMap_NW", new BoundingBox(5f, 46.779998779296875f, 8.319999694824219f, 48f), NodeRegistry.SWISS_MAP),
			new ProductInfo(NodeRegistry.SWISS_MAP_NE, "P12", StringTable.swissMapNeTitle, StringTable.swissMapNeDescription, "http://wiki.example/wiki/index.php/Produkt_SwissMap_NE", new BoundingBox(8.180000305175781f, 46.779998779296875f, 11f, 48f), NodeRegistry.SWISS_MAP),
			new ProductInfo(NodeRegistry.SWISS_MAP_SE, "P13", StringTable.swissMapSeTitle, StringTable.swissMapSeDescription, "http://wiki.example/wiki/index.php/Produkt_SwissMap_SE", new BoundingBox(8.180000305175781f, 45f, 11f, 46.91999816894531f), NodeRegistry.SWISS_MAP),
			new ProductInfo(NodeRegistry.SWISS_MAP_SW, "P14", StringTable.swissMapSwTitle, StringTable.swissMapSwDescription, "http://wiki.example/wiki/index.php/Produkt_SwissMap_SW", new BoundingBox(5f, 45f, 8.319999694824219f, 46.91999816894531f), NodeRegistry.SWISS_MAP),
			new ProductInfo(NodeRegistry.AUSTRIAN_MAP, "P15", StringTable.austrianMapTitle, StringTable.austrianMapDescription, "http://wiki.example/wiki/index.php/Produkt_AustrianMap", BoundingBox.EMPTY, NodeRegistry.AUSTRIAN_MAP),
			new ProductInfo(NodeRegistry.CORSICA, "P16", StringTable.corsicaTitle, StringTable.corsicaDescription, "http://wiki.example/wiki/index.php/Produkt_Korsika", BoundingBox.EMPTY, NodeRegistry.CORSICA),
			new ProductInfo(NodeRegistry.TUSCANY, "P17", StringTable.tuscanyTitle, StringTable.tuscanyDescription, "http://wiki.example/wiki/index.php/Produkt_Toscana", BoundingBox.EMPTY, NodeRegistry.TUSCANY),
			new ProductInfo(NodeRegistry.MADEIRA, "P18", StringTable.madeiraTitle, StringTable.madeiraDescription, "http://wiki.example/wiki/index.php/Produkt_Madeira", BoundingBox.EMPTY, NodeRegistry.MADEIRA) };

	private ProductCatalog()
	{
	}

	/**
	 * With licensedOnly it returns a new array holding only products whose hasLicense() is true;
	 * otherwise it returns the catalog's own array, not a copy, so changes to it change the
	 * catalog.
	 */
	public ProductInfo[] getProducts(final boolean licensedOnly)
	{
		if (licensedOnly)
		{
			DynamicArray tmp = CollectionUtils.filter(CollectionUtils.fromArray(products), new Filter<ProductInfo>()
			{
				@Override
				public boolean accept(ProductInfo value)
				{
					return value.hasLicense();
				}
			});
			return (ProductInfo[]) tmp.toArray(new ProductInfo[tmp.size()]);
		}
		else
		{
			return products;
		}
	}

	public ProductInfo findProduct(String folder)
	{
		ProductInfo[] products = getProducts(false);
		for (ProductInfo p : products)
		{
			// Skips products marked purchased and those without a folder; the first remaining
			// product whose folder equals the argument wins, else null.
			if (p.isPurchased() == false && p.folder != null && p.folder.equals(folder) == true)
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * Replaces any previous ProductListForm and has it load products from the registry with the
	 * given keys.
	 */
	public void initLicenseManager(NodeRegistry registry, final ByteData[] publicKeys, boolean online)
	{
		licenseManager = new ProductListForm();
		licenseManager.loadProducts(registry, publicKeys, online);
	}

	/**
	 * Compares the first checksum.length bytes of each product's keyBytes. A match without a
	 * signer is returned at once; matches with a signer only replace best. So matches at index 2
	 * and 5, both with signers, return 5, while a signer-less match at 3 returns 3.
	 */
	public ProductInfo findProductByHash(byte[] checksum)
	{
		ProductInfo[] products = getProducts(false);
		ProductInfo best = null;
		for (int i = 0; i < products.length; ++i)
		{
			ProductInfo p = products[i];
			if (StringUtil.prefixMatches(checksum, p.keyBytes, checksum.length))
			{
				if (p.signer == null) return p;
				best = p;
			}
		}
		return best;
	}

	public ProductInfo findProductByName(String hexstr)
	{
		// The string is hex-decoded first, so its byte length sets how many key bytes must match.
		return findProductByHash(StringUtil.hexToBytes(hexstr));
	}

	public ProductInfo findProductByLicense(LicenseRecord license)
	{
		ProductInfo[] products = getProducts(false);
		if (products != null)
		{
			for (int i = 0; i < products.length; ++i)
			{
				ProductInfo p = products[i];
				// The first product whose verify accepts the record wins; null if none does or the
				// product array is null.
				if (p.verify(license))
				{
					return p;
				}
			}
		}
		return null;
	}

	// determine existing license records
	public void refreshLicenses(NodeRegistry registry)
	{
		// With no records returned, every product keeps its current transactions and web info.
		LicenseRecord[] licenses = registry.parseAll(null);

		if (licenses != null)
		{
			Hashtable licensekeys = new Hashtable();
			Hashtable packagekeys = new Hashtable();

			for (int i = 0; i < licenses.length; ++i)
			{
				// Indexes each record by its own key; a later record with an equal key replaces an
				// earlier one.
				licensekeys.put(ProductInfo.keyOf(licenses[i]), licenses[i]);

				// When the record's checksum resolves to a node with a parent, the record is also
				// indexed under the parent's data, so a product can find a license recorded for
				// its enclosing package.
				Node package_record = registry.parse(licenses[i].getChecksum());
				if (package_record != null && package_record.getParent() != null)
				{
					packagekeys.put(ProductInfo.keyOfBytes(package_record.getParent().data), licenses[i]);
				}
			}

			ProductInfo[] products = getProducts(false);
			Hashtable groupids = new Hashtable();

			for (int i = 0; i < products.length; ++i)
			{
				ProductInfo p = products[i];
				// The key variant true is tried first and false second; fallbackTransaction comes
				// only from the package index.
				p.primaryTransaction = (LicenseRecord) licensekeys.get(p.getKey(true));
				if (p.primaryTransaction == null)
				{
					p.primaryTransaction = (LicenseRecord) licensekeys.get(p.getKey(false));
				}
				p.fallbackTransaction = (LicenseRecord) packagekeys.get(p.getKey(false));

				// Only positive versions become group ids; if two products share a version, the
				// later one in array order keeps the entry.
				if (p.primaryTransaction != null && p.primaryTransaction.getVersion() > 0)
				{
					groupids.put((long) p.primaryTransaction.getVersion(), p);
				}
			}

			try
			{
				// One query for all collected group ids; each returned info is attached to the
				// product stored under its short group id. On failure the error is logged and
				// products keep whatever webLicenseInfo they had.
				for (final WebLicenseInfoDto particular : LicenseService.instance.getLicenseInfos(new WebLicenseInfoSearchDto(toLongArray(groupids))))
				{
					Long key = particular.getGroupIdShort();
					if (groupids.containsKey(key))
					{
						((ProductInfo) groupids.get(key)).webLicenseInfo = particular;
					}
				}
			}
			catch (Exception e)
			{
				Logger.logErrorWithCause("getLicenseInfo for products failed! '" + e.getMessage() + "'", e);
			}
		}
	}

	/**
	 * Unboxes the Long keys in the Hashtable's iteration order, which is not sorted.
	 */
	private static long[] toLongArray(final Hashtable ht)
	{
		long[] result = new long[ht.size()];
		int idx = 0;
		for (Iterator it = ht.keySet().iterator(); it.hasNext();)
		{
			result[idx] = (Long) it.next();
			idx++;
		}

		return result;
	}

	public static ProductCatalog getInstance()
	{
		if (instance == null)
		{
			instance = new ProductCatalog();
		}

		return instance;
	}

	public void release()
	{
	}

	/**
	 * Two passes: collect products that are non-null and have a folder, then copy their folders in
	 * the same order, so the result can be shorter than the input.
	 */
	public static String[] getProductNames(final ProductInfo[] products)
	{
		DynamicArray names = new DynamicArray();
		for (int i = 0; i < products.length; i++)
		{
			ProductInfo product = products[i];
			if (product != null && product.folder != null)
			{
				names.append(product);
			}
		}
		String[] result = new String[names.size()];
		for (int i = 0; i < result.length; i++)
		{
			final ProductInfo product = (ProductInfo) names.itemAt(i);
			result[i] = product.folder;
		}
		return result;
	}

	// licensed products in the region first, then licensed ones outside of it, then unlicensed ones
	public static ProductInfo[] sortProducts(final ProductInfo[] productList, final ByteData[] licenseBytes, final Coordinate homePosition, boolean isOnline)
	{
		// Products with a primaryTransaction are left out entirely. Example: licensed P1 inside
		// the home region, licensed P2 outside and unlicensed P3 give: header, P1, a blank stub
		// unless protection is required, the other-region header, P2, P3.
		final DynamicArray result = new DynamicArray();
		final DynamicArray notAvailableInRegion = new DynamicArray();
		final DynamicArray notLicensed = new DynamicArray();
		
		// Header stubs are ProductInfo entries, so callers get them in the returned array; the
		// other-region header appears even when no product falls outside the region.
		result.append(new ProductStub(StringTable.availableProductsHeader, ""));
		if(!AndroidPlatform.instance.requiresProtection())
		{
			notAvailableInRegion.append(new ProductStub("", ""));
		}
		notAvailableInRegion.append(new ProductStub(StringTable.otherRegionProductsHeader, ""));

		for (int i = 0; i < productList.length; i++)
		{
			final ProductInfo product = productList[i];

			// Licensed means the product's licenseBytes equal the start of one of the given
			// license byte arrays.
			boolean isProductLicensed = hasMatch(product.licenseBytes, licenseBytes);

			if (product.primaryTransaction == null)
			{
				boolean isAvailableInRegion = isAvailableInRegion(homePosition, product);
				if (isProductLicensed == true)
				{
					if (isAvailableInRegion == true)
					{
						result.append(product);
					}
					else
					{
						notAvailableInRegion.append(product);
					}
				}
				else
				{
					notLicensed.append(product);
				}
			}
		}

		for (int i = 0; i < notAvailableInRegion.size(); i++)
		{
			ProductInfo product = (ProductInfo) notAvailableInRegion.itemAt(i);
			result.append(product);
		}

		for (int i = 0; i < notLicensed.size(); i++)
		{
			ProductInfo product = (ProductInfo) notLicensed.itemAt(i);
			result.append(product);
		}

		final ProductInfo[] orderedlist = new ProductInfo[result.size()];
		for (int i = 0; i < orderedlist.length; i++)
		{
			orderedlist[i] = (ProductInfo) result.itemAt(i);
		}
		return orderedlist;
	}
	
	/**
	 * A null needle array or null entries never match; the comparison covers buffer.length bytes
	 * from offset 0 of both arrays.
	 */
	private static boolean hasMatch(byte[] buffer, ByteData[] needle)
	{
		if (needle == null)
		{
			return false;
		}

		for (int i = 0; i < needle.length; ++i)
		{
			if (needle[i] != null)
			{
				if (StringUtil.regionMatches(buffer, 0, needle[i].data, 0, buffer.length) == true)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A missing position or a product without a signer counts as available, so such a product,
	 * when licensed, stays in the first group.
	 */
	private static boolean isAvailableInRegion(final Coordinate position, final ProductInfo product)
	{
		if (position != null && product.signer != null)
		{
			if (product.signer.contains(position) == false)
			{
				return false;
			}
		}
		return true;
	}
}
