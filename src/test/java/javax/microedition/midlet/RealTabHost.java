package javax.microedition.midlet;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and builds no tab views (getTabWidget
 * stays null), so the main menu's TabController would show no tabs. MidletTestRunner puts these
 * in its place: TabHost and its TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
