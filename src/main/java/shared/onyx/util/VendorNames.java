/*
 * Maps a numeric vendor code to a fixed display name.
 */
package shared.onyx.util;

public class VendorNames {
	public static String getVendorName(int vendorIdentifer) {
		String vendorName = "Unkown Vendor"; 

		// Codes 0 through 9 each have a name; any other code, including negatives, returns the
		// default text set above.
		switch(vendorIdentifer) {
		case 0:
			vendorName = "MIDP";
			break;
		case 1:
			vendorName = "NOKIA_S40";
			break;
		case 2:
			vendorName = "NOKIA_S60";
			break;
		case 3:
			vendorName = "VENDOR_WINDOWS_MOBILE";
			break;
		case 4:
			vendorName = "WINDOWS_MOBILE";
			break;
		case 5:
			vendorName = "Android";
			break;
		case 6:
			vendorName = "Samsung";
			break;
		case 7:
			vendorName = "BLACKBERRY";
			break;
		case 8:
			vendorName = "BLACKBERRY_STORM";
			break;
		case 9:	
			vendorName = "iPhone";
			break;
		}

	return vendorName;

	}
}
