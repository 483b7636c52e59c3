package onyx.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import app.map3.MapSymbols;
import app.services.ServiceLocator;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.store.AppInfo;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import javax.microedition.ui.Image;
import onyx.resource.Resources;
import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.service.AbstractService;
import shared.onyx.service.BackendHost;
import shared.onyx.service.MediaSource;
import shared.onyx.service.RouteListener;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.Platform;
import shared.onyx.util.Settings2;
import shared.onyx.crypto.CipherUtils;
import shared.onyx.device.DevicePlatform;
import shared.onyx.device.PlatformType;
import shared.onyx.util.Logger;
import shared.onyx.util.Sizes;
import shared.onyx.util.StringUtil;

public class AndroidPlatform extends DevicePlatform implements Platform {

	public DecelerateInterpolator interpolator = new DecelerateInterpolator();
	
	private String language;

	public static AndroidPlatform instance = new AndroidPlatform();

	// salt derived from the device build
	private final static byte[] salt = CipherUtils.keyFromString(android.os.Build.MODEL + android.os.Build.DEVICE);
	
	/**
	 * Holders of the previous instance keep its cached language.
	 */
	public static void reset() {
		instance = new AndroidPlatform();
	}

	public Sizes createLayout() {
		Sizes sizes;
		int h1 = Resources.getIconSize();
		// Integer division, for example icon size 48 gives unit 4 and sizes 56, 44, 32, 32, 48.
		// Icons under 10 px give 0.
		int unit = h1/10;
		int h2 = unit*8;
		sizes = Sizes.create(unit*14, unit*11, h2, h2, h1, speedScale);
		return sizes;
	}
	
	@Override
	public int getZoneLevel(int w, int h) {
		switch(DisplayController.instance.sizeClass) {
		case 1:
		case 2:
			return 0;
		case 3:
			return 1;
		case 4:
		case 5:
			return 2;
		default:
			// Unlisted values fall back to screen size: over 320 high and over 240 wide gives 1.
			return h > 320 && w > 240 ? 1 : 0;
		}
	}

	@Override
	public PlatformType getPlatform() {
		return PlatformType.Android;
	} 
	
	public void logDebug(String text) {
		try {
			Log.i("WHIN", text);
		} catch(Exception e) {
			System.out.println(text);
		}
	}
	
	@Override
	public boolean isAvailable() {
		return (DisplayController.instance.sizeClass > 1); 
	}

	@Override
	public boolean isDemo() {
		return MIDlet.isAutomatedRun();
	}

	@Override
	public boolean isFirstRun() {
		// True only when the manufacturer name contains the checked string and the API level is
		// exactly 26.
		return null != Build.MANUFACTURER && 
				Build.MANUFACTURER.toLowerCase().contains("huawei") &&  
				Build.VERSION.SDK_INT == 26;
	}

	@Override
	public boolean isOffline() {
		return DisplayController.getInstance((MIDlet)null).isPowerSaveOn();
	}

	@Override
	public void onEvent(String name, String event, boolean longToast) {
		if(event != null) {
			if(name != null) {
				name = name + '\n' + event;
			} else {
				name = event;
			}
		}
		if(DisplayController.instance.toast != null) {
			DisplayController.instance.toast.setText(name);
			DisplayController.instance.toast.setDuration(Toast.LENGTH_LONG);
		} else {
			// The 20dip text size is applied only when the toast is first created. Later calls
			// reuse it.
			DisplayController.instance.toast = Toast.makeText(MIDlet.a, name, Toast.LENGTH_LONG);
			// A text toast has no view of its own from Android 11 on (targetSdk 30+).
			View v = DisplayController.instance.toast.getView();
			View title = v == null ? null : v.findViewById(android.R.id.message);
			if(title instanceof TextView) {
				((TextView)title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		}
		if(longToast) {
			// Re-shows the shared toast on each 2 s tick for 8 s, keeping it visible longer than
			// one long toast.
			new CountDownTimer(8000, 2000) { 

				@Override
				public void onTick(long millisUntilFinished) {
					DisplayController.instance.toast.show();
				} 

				@Override
				public void onFinish() { 
				}
			}.start();
		} else {
			DisplayController.instance.toast.show();
		}
	}
	
	public String stackTraceToString(Throwable t) {
		if(t == null) {
			return "throwable==null";
		}
		String result;
		try {
			StringWriter s = new StringWriter();
			PrintWriter p = new PrintWriter(s);
			p.println("StackTrace:");
			t.printStackTrace(p);
			result = s.toString();
		} catch(Exception ex) {
			// Never returns null, even when printing the trace fails.
			result = '\n' + "no stack: " + t.getMessage();
		}
		return result;
	}

	public String getSystemProperty(String key) {
		if ("microedition.platform".equals(key)) {
			MIDlet m = (MIDlet) MIDlet.a();
			if (m != null) {
				return m.getAppProperty("Platform");
			}
			return null;
		}
		return System.getProperty(key);
	}

	public String getLanguage() {
		String code;
		// The first result is cached. The ISO3 language maps through the code pairs, so "deu"
		// gives "DE", and anything unlisted gives "EN".
		if(language != null) {
			return language;
		}
		final String[] languages = {
			"deu", "DE",
			"eng", "EN", 
			"ita", "IT", 
			"spa", "ES",
			"kor", "KO",
			"rus", "RU"};
		String defaultCode = "EN";
		Locale locale = Locale.getDefault();
		String lang = locale.getISO3Language();
		code = defaultCode;
		for(int i = 0; i < languages.length; i += 2) {
			if(lang.equals(languages[i])) {
				code = languages[i + 1];
				break;
			}
		}
		Logger.writeLine("Language: " + code);
		language = code;
		return code;
	}
	
	@Override
	protected String getRawName() {
		if(MIDlet.a() != null) {
			try {
				TelephonyManager manager = (TelephonyManager)MIDlet.a().getSystemService(Context.TELEPHONY_SERVICE);
				if(manager != null) {
					// Returns "name/code" of the network operator, or null when it cannot be read.
					String carrier = manager.getNetworkOperatorName() 
							+ '/' + manager.getNetworkOperator();
					Logger.writeLine("Carrier: " + carrier);
					return carrier;	
				} else {
					Logger.logError("getCarrierName, manager == null!");
				}
			} catch(Exception e) {
				Logger.logErrorWithCause("getCarrierName, failed!" + e.getMessage(), e);
			}
		} else {
			Logger.logError("getCarrierName, context == null!");
		}
		return null;
	}
	
	// reads the BogoMIPS value from the cpu info
	@Override
	public float getVolume() {
		final String key = "BogoMIPS\t:";
		float mips = 0;
		String cpuInfo = readCpuInfo();
		if (cpuInfo.length() > 0) {
			int index = cpuInfo.indexOf(key);
			if (-1 == index) {
				return mips;
			}
			int startPos = index + key.length();
			cpuInfo = cpuInfo.substring(startPos);
			if (cpuInfo.length() == 0) {
				return mips;
			}
			index = cpuInfo.indexOf("\n");
			if (-1 == index) {
				return mips;
			}
			// Only the first BogoMIPS line is used. "BogoMIPS\t: 38.40\n" leaves " 38.40", which
			// parseFloat reads as 38.4. A missing key, a missing newline or bad text gives 0.
			String mipsDesc = cpuInfo.substring(0, index);
			try {
				mips = Float.parseFloat(mipsDesc);
			}
			catch (NumberFormatException e) {
			}
		}
		return mips;
	}
	
	// reads the max cpu frequency
	@Override
	public int getBatteryLevel() {
		int speed = 0;
		// Trimmed because the file ends with a newline. An unreadable or non-numeric value gives
		// 0.
		String mhzString = readMaxCpuFreq().trim();
		if (mhzString.length() > 0) {
			try {
				speed = Integer.parseInt(mhzString);
			}
			catch (NumberFormatException e) {
			}
		}
		return speed;
	}
	
	// reads the total memory in kB
	@Override
	public int getMaxChannels() {
		int channels = 0;
		String memInfo = readMemInfo();
		if (memInfo.length() > 0) {
			final String key = "MemTotal:";
			int istart = memInfo.indexOf(key);
			int iend = memInfo.indexOf(" kB");
			if (-1 == istart || -1 == iend) {
				return channels;
			}
			// The end is the first " kB" anywhere in the text, so this expects MemTotal to be the
			// first kB entry. "MemTotal:   3809528 kB" gives 3809528.
			String channelDesc = memInfo.substring(istart + key.length() + 1, iend);
			try {
				channels = Integer.parseInt(channelDesc.trim());
			}
			catch (NumberFormatException e) {
			}
		}
		return channels;
	}
	
	// tries to check if processor has feature
	@Override
	public boolean hasFeature(String feature) {
		String cpuInfo = readCpuInfo();
		final String keyProcessor = "Processor";
		final String keyFeatures = "Features";
		final String keyCpu = "CPU";
		int ndxProcessor = cpuInfo.indexOf(keyProcessor);
		int ndxFeatures = cpuInfo.indexOf(keyFeatures);
		int ndxCpu = cpuInfo.indexOf(keyCpu);
		// All three keys must exist. The processor part must mention ARM, and the feature must
		// match a whitespace-separated token exactly, case included.
		if (-1 == ndxProcessor || -1 == ndxFeatures || -1 == ndxCpu) {
			return false;
		}
		String proc = cpuInfo.substring(ndxProcessor + keyProcessor.length(), ndxFeatures);
		int ndxArm = proc.indexOf("ARM");
		if (-1 == ndxArm) {
			return false;
		}
		String features = cpuInfo.substring(ndxFeatures + keyFeatures.length(), ndxCpu);
		if (features.length() > 0) {
			StringTokenizer st = new StringTokenizer(features);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals(feature)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// start process and return its output
	private static String runProcess(String[] cmd) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(cmd);
		String data = "";
		Process p = pb.start();
		InputStream is = p.getInputStream();
		try {
			byte[] buffer = new byte[1 << 12];
			int cnt;
			while ((cnt = is.read(buffer)) != -1) {
				data = data + new String(buffer, 0, cnt);
			}
		} finally {
			is.close();
			p.destroy();
		}
		return data;
	}
	
	// read data from virtual file
	private static String readFile(String filename) {
		String data = "";
		String[] cmdA = new String[] { "/system/bin/cat", filename };
		try {
			data = runProcess(cmdA);
			// Tries /system/bin/cat first, then cat from the PATH on failure or empty output.
			// Returns "" if both fail, so callers check the length.
			data = data.length() == 0 ? runProcess(new String[] { "cat", filename }) : data;
		}
		catch (Exception e1) {
			String[] cmdB = new String[] { "cat", filename };
			try {
				data = runProcess(cmdB);
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return data;
	}
	
	// returns all cpu info raw data
	private static String readCpuInfo() {
		String virtualFile = "/proc/cpuinfo";
		return readFile(virtualFile);
	}

	// returns all meminfo info raw data
	private static String readMemInfo() {
		String virtualFile = "/proc/meminfo";
		return readFile(virtualFile);
	}
	
	// returns the max cpu frequency raw data
	private static String readMaxCpuFreq() {
		String virtualFile = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		return readFile(virtualFile);
	}

	@Override
	public boolean isMuted() {
		boolean result = false;
		int m = 0;
		try {
			m = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		}
		catch (Exception e) {
		}
		// True on API 14 and up, or on API 8 to 13 when the CPU lists "vfp". If the API level
		// cannot be read, m stays 0 and the result is false.
		if ((m >= 8 && m < 14 && hasFeature("vfp")) || m >= 14) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isCharging() {
		SensorManager sm = (SensorManager)MIDlet.a().getSystemService(Context.SENSOR_SERVICE);
	    return (sm != null && sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null);
	 }
	
	@Override
	public boolean isLowPower() {	
	   return (android.support.v4.app.a_2.b(
			   MIDlet.a(), 
			   Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
   	}
	
   @Override
   public String getFeatureValue(String key) {
	   return resolveStoredId(key, 0);
   }
   
   // reads the id stored in the file, or creates, stores and returns a new one
   @SuppressLint("MissingPermission")
   private String resolveStoredId(String key, int phase) {
	   MIDlet midlet = ((MIDlet)MIDlet.a());
	   File file = new File(Environment.getExternalStorageDirectory(),
			   "apemap/properties3.rs");
	   String id = null;
	   boolean mayRead = file.exists();
	   if(mayRead && phase == 0) {
		   if(key != null) {
			   id = key;
		   } else {
			   try {
				   DataInputStream dis = new DataInputStream(new FileInputStream(file));				   
				   byte[] baIn = new byte[salt.length];
				   int count = dis.read(baIn);
				   dis.close();
				   // A short or empty file leaves id null, so a new id is derived and written
				   // below.
				   if(count == salt.length) {
					   id = StringUtil.bytesToHex(CipherUtils.xorBytes(salt, baIn));
				   }
			   } catch(Throwable t) {
				   Logger.logError("ERROR " + t + " " + t.getMessage());
			   }
		   }		   
	   }
	   if(id == null || phase != 0) {
		   byte[] ba = null;
		   if(key != null) {
			   ba = StringUtil.hexToBytes(key);
			   id = key;
		   }
			   
		   if(id == null) {
				// Fallback order is device id (only below API 26 or in phase 1, and only with
				// phone-state permission), then ANDROID_ID, then a random UUID. The result is
				// always re-keyed and hex-encoded.
				if(Build.VERSION.SDK_INT < 26 || phase == 1) {
				    if(isLowPower()) {
				        TelephonyManager manager = (TelephonyManager)MIDlet.a().getSystemService(Context.TELEPHONY_SERVICE);
					    id = manager.getDeviceId();
				    }
		        }
			   if(id == null) {
				   id = Settings.System.getString(midlet.getContentResolver(), Settings.Secure.ANDROID_ID);
			   }			   
			   if(id == null) {
				   id = UUID.randomUUID().toString();
			   }
			   if(id != null) {
				   ba = CipherUtils.keyFromString(id);
				   id = StringUtil.bytesToHex(ba);
			   }
		   }
		   if(ba != null) {
			   try {
					if(file.exists()) {
						file.delete();
					}
				   file.getParentFile().mkdirs();
				   DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
				   dos.write(CipherUtils.xorBytes(salt, ba));
				   dos.close();
			   } catch(Throwable t) {
				   Logger.logError("ERROR " + t + " " + t.getMessage());
			   }
		   }
	   }
	   return id;
   }

   @Override
   public void onStart() {
		((MIDlet)MIDlet.a()).postOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				resolveStoredId(null, 1);
			}
		});		
   }
   
   @Override
   public void onStop() {
	   resolveStoredId(null, 2);
   }
   
   @Override
   public void runNow(final Runnable r) {
		AccountHelper.runWhenAccountReady(r);
   }
   
   @Override
   public long currentTime() {
    	return AnimationUtils.currentAnimationTimeMillis();	   
   }
   
   @Override
   public float getAltitudeOffset(float value) {
	   return interpolator.getInterpolation(value);
   }
   
   @Override
   public float getHeadingOffset(float value) {
	   // Ease-out curve 1-(1-v)², so 0.5 gives 0.75.
	   float f = 1 - value;
	   return 1 - f*f;
   }

@Override
public boolean isEnabled() {
	return true;
}


	// ---------------------------------------------------------------------------------------
	// The platform switches the shared code asks, as they answer on Android.

	/** The 3D view is left out on the devices whose OpenGL fails it (see isFirstRun). */
	public boolean is3dUnsupported() {
		return isFirstRun();
	}

	/** Whether this is a demo run (see isDemo). */
	public boolean isDemoBuild() {
		return isDemo();
	}

	public String normalizePath(String path) {
		return normalize(path);
	}

	/** The screen's size may change at any time (rotation, split screen). */
	public boolean isDynamicSize() {
		return isAndroid();
	}

	/** The screens are Android views, drawn by the platform itself. */
	public boolean isNativeDisplay() {
		return isAndroid();
	}

	/** The map menus offer every command, the info command too, on a large screen (see isAvailable). */
	public boolean getCapabilities() {
		return isAvailable();
	}

	/** A large screen (see isAvailable). */
	public boolean isTablet() {
		return isAvailable();
	}

	public boolean isSmartphone() {
		return isAndroid();
	}

	/** The app runs on a device, not in a MIDP simulator. */
	public boolean isSimulator() {
		return !isAndroid();
	}

	public boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** The 2D map takes each fix as it comes, without waiting for the updates in progress. */
	public boolean isSynchronous() {
		return isAndroid();
	}

	/** The map layers draw through a canvas transform that scales and rotates them. */
	public boolean isScaled() {
		return isAndroid();
	}

	/** The map views zoom by scaling their graphics. */
	public boolean isScalingEnabled() {
		return isAndroid();
	}

	/** Markers are drawn through the view's transform. */
	public boolean usesViewTransform() {
		return isAndroid();
	}

	/** Round shapes are drawn as arcs rather than from images. */
	public boolean isRoundSupported() {
		return isAndroid();
	}

	/** The backlight can be kept on (see BackLight). */
	public boolean supportsBacklight() {
		return isAndroid();
	}

	/** Files (maps, tracks, GPS logs) can be loaded from the storage. */
	public boolean isLoadingEnabled() {
		return isAndroid();
	}

	public boolean canReadFiles() {
		return isAndroid();
	}

	/** A search result closes the search screen. */
	public boolean closeOnResult() {
		return isAndroid();
	}

	/** The vector maps are offered besides the raster maps. */
	public boolean hasExtraMaps() {
		return isAndroid();
	}

	/** The app can be rated in the market. */
	public boolean isVotingEnabled() {
		return isAndroid();
	}

	/** An installed app is trusted, so the store shows no trust notice. */
	public boolean isTrusted() {
		return isAndroid();
	}

	/** Licences are requested with protection. */
	public boolean requiresProtection() {
		return isAndroid();
	}

	/** Licence entries carry their bounds in the extended format. */
	public boolean supportsExtendedFormat() {
		return isAndroid();
	}

	/**
	 * Besides the app folder on the internal storage there is the chosen app folder (see
	 * FolderResolver), which gets a copy of the files written there.
	 */
	public boolean hasSecondaryAppFolder() {
		return isAndroid();
	}

	/** No fixed app folder: the one chosen and stored is used. */
	public String getAppDirOverride() {
		return null;
	}

	/** Opens the URL in the app Android finds for it. */
	public void openUrl(String url) {
		((MIDlet) MIDlet.a()).platformRequest(url);
	}

	public void setSystemProperty(String key, String value) {
		System.setProperty(key, value);
	}

	// ---------------------------------------------------------------------------------------
	// Platform: the services the shared code reaches through AppInitializer.getApp().

	/** The app's activity, e.g. for the notification of the location service to open. */
	public Activity getMainActivity() {
		return (Activity) MIDlet.a();
	}

	/** Redraws the running app's screen, e.g. after the device was shaken. */
	@Override
	public void refresh() {
		AppHost host = AppContext.getApp();
		if (host != null) {
			host.refresh();
		}
	}

	@Override
	public Image newImage(ImageSpec spec, Background style, String alternative) {
		return IconLoader.loadIconStyled(spec, style, alternative);
	}

	/** Whether the app holds the Android permission "what". */
	@Override
	public boolean isAllowed(String what, String why) {
		return android.support.v4.app.a_2.b(MIDlet.a(), what) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public Sizes getSizes() {
		return IconLoader.displayConfig;
	}

	@Override
	public PropertyStore getDisplay() {
		return PropertyManager.getInstance();
	}

	@Override
	public Settings2 getPrefs() {
		return PropertyManager.getInstance();
	}

	@Override
	public MIDlet getMidlet() {
		return (MIDlet) MIDlet.a();
	}

	/** The display's size class (1 is a small screen). */
	@Override
	public int getScreenSize() {
		return MIDlet.e_3;
	}

	/** The settings are written on every change, so nothing waits here. */
	@Override
	public void flush() {
	}

	@Override
	public MediaSource getLocation() {
		AbstractService services = ServiceLocator.getInstance().getServices();
		return services != null ? services.getRoutes() : null;
	}

	@Override
	public BackendHost getNetwork() {
		return ServiceLocator.getInstance().getBackendHost();
	}

	@Override
	public RouteListener getStorage() {
		AbstractService services = ServiceLocator.getInstance().getServices();
		return services != null ? services.getSensors() : null;
	}

	@Override
	public String getAppName() {
		return AppInfo.getProductName();
	}

	/** The version name of the installed package, or null. */
	@Override
	public String getVersion() {
		try {
			Context context = MIDlet.a();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getLocale() {
		return getLanguage();
	}

	@Override
	public boolean isDebug() {
		return (MIDlet.a().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The id stored on the device, made and stored on first use. */
	@Override
	public String getDeviceId() {
		return resolveStoredId(null, 0);
	}

	/** The pen width the tracks are drawn with (setting trk.pen.size). */
	@Override
	public int getLineWidth() {
		return MapSymbols.penSize;
	}

	/** The elevation folder of the app ("net/elevations"), or null without a running app. */
	@Override
	public String getDataPath() {
		AppHost host = AppContext.getApp();
		return host != null ? host.readSetting("net/elevations") : null;
	}

	/** The elevation folder in the maps folder ("maps/elevations"), or null without a running app. */
	@Override
	public String getCacheDir() {
		AppHost host = AppContext.getApp();
		return host != null ? host.readSetting("maps/elevations") : null;
	}

	/** The app's icon as PNG bytes, or null when it cannot be read. */
	@Override
	public byte[] getIcon() {
		try {
			android.graphics.drawable.Drawable icon = MIDlet.a().getPackageManager().getApplicationIcon(MIDlet.a().getPackageName());
			if (icon instanceof android.graphics.drawable.BitmapDrawable) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				((android.graphics.drawable.BitmapDrawable) icon).getBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				return out.toByteArray();
			}
		} catch (Exception e) {
			Logger.logError("getIcon: " + e);
		}
		return null;
	}
}
