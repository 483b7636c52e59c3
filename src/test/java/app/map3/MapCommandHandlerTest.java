package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.geo.PlaceSearchForm;
import shared.onyx.lang.StringTable;
import shared.onyx.command.CommandLookup;
import shared.onyx.file.HttpFetcher;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

@RunWith(MidletTestRunner.class)
public class MapCommandHandlerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aQuickOpenSlotKeepsItsMapAfterARestart() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "SlotAtlas", "http://127.0.0.1:1/none");
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Shown", "http://127.0.0.1:1/none");
		// the map button's browser: the atlas's commands (long press), quick access, the first slot assigned
		LayerMenuTest.showMap(app, "Shown");
		LayerMenuTest.clickRow(app, "SlotAtlas", true);
		LayerMenuTest.clickRow(app, StringTable.ih, false);
		LayerMenuTest.clickButton(MenuCommand.OPEN_MAP1.getLabel(), StringTable.k);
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

	@Test
	@Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the search plug-in
	public void aLocationDatabaseDownloadedFromTheMenuIsSearchedForPlaces() throws Exception {
		// the server's net root: the index of the location databases and the one it lists
		File dbs = new File(tmp.getRoot(), "net/locationdb");
		dbs.mkdirs();
		byte[] db = locationDb();
		Files.write(new File(dbs, "tirolorte.pk").toPath(), db);
		MapLayer2DTest.write(new File(dbs, "index2.mf"), "item0.name=Tirol\nitem0.desc=Orte in Tirol\nitem0.url=tirolorte.pk\n"
				+ "item0.path=net/locationdb/tirolorte.pk\nitem0.length=" + db.length + "\n");
		TileServerStandIn server = TileServerStandIn.start().serving(tmp.getRoot());
		System.setProperty("server.url", server.getBaseUrl());
		try {
			NavBrowser app = MapLayer2DTest.startApp();
			// a map view stopped by an earlier test stops fetching until one starts again
			HttpFetcher.cancelled = false;
			TileSizeInfoTest.choose(app, MenuCommand.DOWNLOAD_E);
			CheckBox row = null;
			for (int i = 0; i < 50 && (row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class)) == null; i++) {
				idle();
			}
			row.performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File local = new File(MapLayer2DTest.local(app.getPath("net")), "locationdb/tirolorte.pk");
			for (int i = 0; i < 50 && local.length() < db.length; i++) {
				idle();
			}

			TileSizeInfoTest.choose(app, MenuCommand.SEARCH_LOCAL);
			PlaceSearchForm search = PlaceSearchForm.getInstance();
			search.onQueryChanged("Inn");
			for (int i = 0; i < 50 && (search.size() < 2 || !"Innsbruck".equals(search.getString(1))); i++) {
				idle();
			}
			assertEquals("Innervillgraten", search.getString(0));
			assertEquals("Innsbruck", search.getString(1));
			assertEquals(2, search.size());
			search.onQueryChanged("Xanadu");
			for (int i = 0; i < 50 && !"Keine Treffer 'Xanadu'".equals(search.getString(0)); i++) {
				idle();
			}
			assertEquals("Keine Treffer 'Xanadu'", search.getString(0));
		} finally {
			System.clearProperty("server.url");
			server.stop();
			MapLayer2DTest.forgetSettings();
		}
	}

	@Test
	public void anUnfinishedMapDownloadIsListed() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		maps.mkdirs();
		MapLayer2DTest.write(new File(maps, "Tirol.zip.temp"), "part");
		// no record of the download: its row has no load button
		try {
			TileSizeInfoTest.choose(app, MenuCommand.DOWNLOAD_D);
			for (int i = 0; i < 50 && !shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tirol"); i++) {
				idle();
			}
			assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tirol"));
		} finally {
			new File(maps, "Tirol.zip.temp").delete();
			MapLayer2DTest.forgetSettings();
		}
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A location database as RecordStore reads it, in one .pk file: X.bin its properties, 0.bin an
	 * index leading keys up to "Innsbruck" to the chain file 2/1.bin and the rest to 2/2.bin, a
	 * chain per first letter linked to each other ("L" holds a single place).
	 */
	public static byte[] locationDb() throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("/X.bin", "Mode=0\n".getBytes("ISO-8859-1"));
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream keys = new DataOutputStream(index);
		keys.writeInt(0);
		keys.writeInt(1);
		keys.writeUTF("Innsbruck");
		keys.writeInt(0x08200000);
		keys.writeInt(0x08400000);
		files.put("/0.bin", index.toByteArray());
		files.put("/2/1.bin", chain(-1, 0x08400000, new String[][] { { "Imst", "(47.2453;10.7398)" },
				{ "Innervillgraten", "(46.8094;12.3744)" }, { "Innsbruck", "(47.2692;11.4041)" } }));
		files.put("/2/2.bin", chain(0x08200000, -1, new String[][] { { "Lienz", "(46.8297;12.7693)" } }));
		return pack(files);
	}

	private static byte[] chain(int previous, int next, String[][] places) throws Exception {
		ByteArrayOutputStream chain = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(chain);
		out.writeInt(previous);
		out.writeInt(places.length);
		for (String[] place : places) {
			out.writeUTF(place[0]);
			out.writeInt(place[1].length());
			out.writeBytes(place[1]);
		}
		out.writeInt(next);
		return chain.toByteArray();
	}

	/**
	 * A .pk archive as PkReader reads it: the folder index (hash, offset), each folder's file table
	 * (name hash, offset from the end of the index, size), then the data; both sorted by hash.
	 */
	public static byte[] pack(Map<String, byte[]> files) throws Exception {
		TreeMap<Integer, TreeMap<Integer, byte[]>> folders = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			int slash = file.getKey().lastIndexOf('/');
			folders.computeIfAbsent((".pk" + file.getKey().substring(0, slash)).hashCode(), k -> new TreeMap<Integer, byte[]>())
					.put(file.getKey().substring(slash + 1).toLowerCase().hashCode(), file.getValue());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(folders.size());
		int table = 4 + folders.size() * 8;
		for (Map.Entry<Integer, TreeMap<Integer, byte[]>> folder : folders.entrySet()) {
			out.writeInt(folder.getKey());
			out.writeInt(table);
			table += 4 + folder.getValue().size() * 12;
		}
		int data = table - (4 + folders.size() * 8);
		for (TreeMap<Integer, byte[]> folder : folders.values()) {
			out.writeInt(folder.size());
			for (Map.Entry<Integer, byte[]> file : folder.entrySet()) {
				out.writeInt(file.getKey());
				out.writeInt(data);
				out.writeInt(file.getValue().length);
				data += file.getValue().length;
			}
		}
		for (TreeMap<Integer, byte[]> folder : folders.values()) {
			for (byte[] content : folder.values()) {
				out.write(content);
			}
		}
		return bytes.toByteArray();
	}
}
