package app.map3;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

@RunWith(MidletTestRunner.class)
public class MapVtmTest {

	@Test
	public void vectorBSetsTheHikingTheme() throws Exception {
		NavBrowser browser = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapView map = app.map.MapFactory.createMap(browser.getView(), null);
		map.redraw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (MenuEntry entry : map.getTileSource().getLayers()) {
			if (entry.getCommandItem() == MenuCommand.VECTOR_B) {
				entry.execute(null, entry);
			}
		}
		assertSame(org.oscim.g.f.HIKING, ((org.oscim.f.c) map.getPayload()).getTheme());
	}
}
