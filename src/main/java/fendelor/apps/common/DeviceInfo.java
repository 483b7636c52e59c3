/*
 * Detects the device once and caches it: getInstance runs detect on first use and logs the result,
 * and detect fills vendor, phone, flags and capability fields by testing tablet, then smartphone,
 * then simulator, then the microedition.platform property. hasFlag and hasFeature test bits of the
 * detected flags, and the properties table built on first use feeds appendProperties and
 * applyProperties.
 */
package fendelor.apps.common;

import java.util.Enumeration;
import java.util.Hashtable;

import onyx.android.AndroidPlatform;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.VendorNames;

public class DeviceInfo {

	/**
	 * Set by getInstance on first call; isVendor reports false until then instead of triggering
	 * detection.
	 */
	private static DeviceInfo cached;

	public int vendor;

	public int phone;

	public String model;

	public int modelVariant;

	private int flags;

	public int colorDepth = 32;

	public String apiLevel = "1";

	public boolean hasSound;

	public boolean hasVibration;

	private Hashtable properties;

	private int code = -0x2f;

	public String falseString = "false";

	public String trueString = "true";

	public int mode = 0;

	public String getVendorName() {
		return VendorNames.getVendorName(vendor);
	}

	/**
	 * True when any bit of param is in flags, e.g. flags 1984 with param 64 gives true, with param
	 * 32 gives false.
	 */
	public boolean hasFlag(int param) {
		return (param & flags) != 0;
	}

	/**
	 * The same as getInstance().hasFlag(flag).
	 */
	public static boolean hasFeature(int flag) {
		return getInstance().hasFlag(flag);
	}

	@Override
	public String toString() {
		return new StringBuffer().append("Vendor: ").append(String.valueOf(vendor))
				.append(" Phone: ").append(String.valueOf(phone))
				.append(" Flags: ").append(String.valueOf(flags)).toString();
	}

	public static boolean isVendor(int vendor) {
		return cached != null && cached.vendor == vendor;
	}

	public int getModelId() {
		// getModel fills modelVariant as a side effect; it stays 0 unless the model text matched
		// the third pattern.
		if (model == null) {
			getModel();
		}
		return modelVariant;
	}

	public String getModel() {
		// Unmatched model text leaves model null, so the environment property is read again on
		// each call.
		if (model == null && !AndroidPlatform.instance.isSimulator()) {
			String m = AppContext.getApp().getEnvProperty("Model");
			if (m != null) {
				if (m.indexOf("5690") != -1) {
					model = "samsung1";
				} else if (m.indexOf("7710") != -1) {
					model = "samsung1";
				} else if (m.indexOf("9295") != -1) {
					model = "samsung1";
					modelVariant = 1;
				}
			}

		}
		return model;
	}

	public int getCode() {
		return code;
	}

	public Hashtable getProperties() {
		// Built once and reused, so later changes to vendor or phone are not reflected.
		if (properties == null) {
			properties = new Hashtable();
			properties.put("pi.vendor", vendor + "");
			properties.put("pi.phone", phone + "");
			properties.put("pi.build_date", "26.03.2019");
			properties.put("pi.build_version", "3.5.0");
			properties.put("pi.language", "German");
		}
		return properties;
	}

	public void appendProperties(StringBuffer b) {
		final Hashtable props = getProperties();
		final Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			b.append(" ");
			b.append(k);
			b.append("=");
			// Each pair is written as a space, the key, '=' and the quoted value, in hashtable
			// order.
			b.append("'" + (String) props.get(k) + "'");
		}
	}

	public PropertyMap applyProperties(PropertyMap props) {
		final Hashtable ps = getProperties();
		final Enumeration keys = ps.keys();
		while (keys.hasMoreElements()) {
			Object k = keys.nextElement();
			props.put(k, ps.get(k));
		}

		// The carrier adds its tracking parameters after the device properties, so it can
		// overwrite their keys.
		AndroidPlatform.instance.getCarrier().fillTrackingParams(props);
		return props;
	}

	public static DeviceInfo getInstance() {
		if (cached == null) {
			cached = detect();
			if (cached != null) {
				Logger.logInfo(cached.toString(), 10);
			}
		}
		return cached;
	}

	private static DeviceInfo detect() {
		DeviceInfo info = new DeviceInfo();

		// The platform checks return early, before the system property is read; the tablet branch
		// mirrors charging and mute state into hasVibration and hasSound.
		if (AndroidPlatform.instance.isTablet()) {
			info.vendor = 5;
			info.flags = 128;
			info.colorDepth = 60;
			info.apiLevel = "2";
			info.hasVibration = AndroidPlatform.instance
					.isCharging();
			info.hasSound = AndroidPlatform.instance.isMuted();
			return info;
		}

		if (AndroidPlatform.instance.isSmartphone()) {
			// A fresh object replaces the one created above, so every field starts from its
			// default before the smartphone values are set.
			info = new DeviceInfo();
			info.vendor = 9;
			info.flags = 1984;
			info.colorDepth = 60;
			info.apiLevel = "2";
			info.trueString = "false";
			info.mode = 1;
			info.code = 0;
			info.hasSound = true;
			return info;
		}

		if (AndroidPlatform.instance.isSimulator()) {
			info.vendor = 99;
			return info;
		}

		String context = System.getProperty("microedition.platform");
		// Without the property the vendor stays 0 and an empty string is matched, so no branch
		// below applies.
		if (context == null) {
			info.vendor = 0;
			context = "";
		} else {
			context = context.toLowerCase();
		}

		if (context.indexOf("nokia") >= 0) {
			// The s60 check picks vendor 2 with flags 32, otherwise vendor 1 with no flags.
			if (context.indexOf("s60") >= 0) {
				info.vendor = 2;
				info.flags = 32;
			} else {
				info.vendor = 1;
				info.flags = 0;
			}

		} else if (context.indexOf("sony") >= 0
				|| System.getProperty("com.sonyericsson.imei") != null) {
			info.vendor = 3;
			if (context.indexOf("p1") >= 0) {
				info.phone = 1001;
				info.flags = 1;
			} else if (context.indexOf("m600") >= 0) {
				info.phone = 1002;
				info.flags = 1;
			}
		} else if (context.indexOf("jbed") >= 0) {
			info.vendor = 4;
		} else if ((context.toLowerCase().indexOf("samsung") >= 0)
				|| (context.toLowerCase().indexOf("s8000") >= 0)) {
			info.vendor = 6;
			info.flags = 31;
		}

		// Platforms matching no branch return vendor 0 with default fields.
		return info;
	}
}
