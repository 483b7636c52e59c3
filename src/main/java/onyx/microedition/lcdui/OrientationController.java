package onyx.microedition.lcdui;

import android.content.pm.ActivityInfo;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Component;

public class OrientationController extends Component {

	/**
	 * Shared instance. The constructor stays public, so other instances can still be created.
	 */
	public static OrientationController INSTANCE = new OrientationController();

	public void setOrientation(MIDlet m, int mode) {
		m.getRequestedOrientation();
		// Mode 0 is portrait, 1 is landscape and 2 follows the sensor. Any other value leaves the
		// orientation unchanged.
		switch (mode) {
		case 0:
			m.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			m.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			m.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}

	/**
	 * Check if the requested orientation follows the sensor
	 */
	public boolean isReverseLandscape(MIDlet m) {
		return m.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}
	
	/**
	 * Check if the screen is a small screen.
	 * @return true if the screen size class is 1
	 */
	public boolean isSmallScreen() {
		if (MIDlet.e_3==1) return true;
		return false;
	}

}
