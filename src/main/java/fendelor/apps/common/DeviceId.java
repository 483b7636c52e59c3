/*
 * Supplies the device-bound id as bytes: defaultContentId returns cachedId when set, otherwise
 * prefers the platform's feature value, then the value stored under PROP0002, then the DeviceID
 * environment property, and stores a new platform value back.
 */
package fendelor.apps.common;

import lombok.SneakyThrows;
import onyx.android.AndroidPlatform;
import shared.onyx.crypto.CipherUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.util.StringUtil;
import fendelor.store.PropertyManager;

/**
 * Supplies the device bound id used as default content id.
 */
public class DeviceId extends CipherUtils {

	private static final DeviceId instance = new DeviceId();

	public static DeviceId getInstance() {
		return instance;
	}

	public static void clearStoredId() {
		PropertyManager.getInstance().setValue("PROP0002", null);
	}

	public static String getDeviceId() throws Exception {
		String id = readDeviceId();
		// Ids shorter than two characters count as missing, so an empty or one-character value
		// raises the exception.
		if (id != null && id.length() < 2) {
			id = null;
		}

		if (id == null)
			throw new Exception("no device id found!");

		// The inherited keyFromString turns the text into key bytes, which are hex-encoded so
		// defaultContentId can decode them with hexToBytes.
		byte[] bytes = keyFromString(id);
		return StringUtil.bytesToHex(bytes);
	}

	private static String readDeviceId() {
		String value = AppContext.getApp().getEnvProperty("DeviceID");
		// Outside the simulator a missing environment value falls back to the platform's feature
		// value with no stored hint.
		if (!AndroidPlatform.instance.isSimulator() && value == null) {
			value = AndroidPlatform.instance.getFeatureValue(null);
		}
		return value;
	}

	private DeviceId() {

	}

	public static byte[] cachedId;

	/**
	 * The device bound id, as defaultContentId gives it.
	 */
	public byte[] getIdBytes() {
		return defaultContentId();
	}

	@Override
	@SneakyThrows
	public byte[] defaultContentId() {
		byte[] bytes = null;
		try {

			if (cachedId != null) {
				return cachedId;
			}

			PropertyManager pm = PropertyManager.getInstance();
			String currValue = pm.getValue("PROP0002");
			// A stored literal "null" string is treated as no stored value.
			if ("null".equals(currValue)) {
				currValue = null;
			}

			String id = AndroidPlatform.instance.getFeatureValue(currValue);
			// The platform value wins; the stored value serves only when the platform gives none,
			// and getDeviceId only when both are missing.
			if (id != null) {
				bytes = StringUtil.hexToBytes(id);
			} else if (currValue != null) {
				bytes = StringUtil.hexToBytes(currValue);
			} else {
				bytes = StringUtil.hexToBytes(getDeviceId());
			}

			// The stored value is rewritten whenever the platform gives a value that differs
			// from it.
			if (id != null && !id.equals(currValue))
				pm.setValue("PROP0002", id);

		} catch (Throwable e) {
			// Any failure, including a missing device id, is rethrown as one Exception joining
			// StringTable.sn and the cause; SneakyThrows lets it escape without a throws clause.
			throw new Exception(StringTable.sn + "*" + e);
		}
		return bytes;
	}

}
