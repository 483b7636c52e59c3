package app.map3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapAtlas;
import shared.onyx.command.CommandLookup;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

@RunWith(MidletTestRunner.class)
public class MapCommandHandlerTest {

	@Test
	public void aQuickOpenSlotKeepsItsMapAfterARestart() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "SlotAtlas", "http://127.0.0.1:1/none");
		MapAtlas.loadAtlasesOrdered(7, new StringBuffer());
		// what MapCommandForm reports when the map is assigned to the first slot
		app.getCallback().onResult(MenuCommand.OPEN_MAP1, "SlotAtlas");
		app.showExit();
		// a new process: the settings come from their store
		MapLayer2DTest.forgetSettings();

		NavBrowser again = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = again.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MenuEntry slot = CommandLookup.findCommand(again.getStorage(), MenuCommand.OPEN_MAP1);
		slot.execute(null, slot);
		assertEquals("SlotAtlas", again.getMapController().getPosition().getName());
		((MapLayer2D) again.getMapController()).stop();
		MapLayer2DTest.forgetSettings();
	}
}
