package fendelor.trackmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.widget.ListView;
import fendelor.apps.navBrowser.Recording;
import fendelor.navigation3.TrackPaths;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.track.Track;
import shared.onyx.util.MenuCommand;

/** Track operations on a file, from the long tap in TRACK_ITEM's chooser. */
@RunWith(MidletTestRunner.class)
public class TrackFileOperationsTest {

	private final Recording run = new Recording();
	private final File tracks = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()));

	@After
	public void stop() {
		run.end();
		for (File file : tracks.listFiles()) {
			file.delete();
		}
	}

	/** Long-taps the file in TRACK_ITEM's chooser and taps the command in its menu. */
	private Track runOnFile(String name, MenuCommand command, String shown) throws Exception {
		run.choose(MenuCommand.TRACK_ITEM);
		ListView files = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
		int row = TrackMenusTest.row(files, name);
		files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(row, null, files), row, row);
		TrackMenusTest.idle();
		TrackMenusTest.tap(command);
		for (int i = 0; i < 50 && !(run.app.getScreenController().getNextScreen() != null
				&& run.app.getScreenController().getNextScreen().getPath().endsWith(shown)); i++) {
			TrackMenusTest.idle();
		}
		return run.app.getScreenController().getNextScreen();
	}

	@Test
	public void aTrackFileIsCopiedAndMergedIntoTheRecording() throws Exception {
		Files.write(new File(tracks, "walk.trk").toPath(), ("[track] v2\n(47.23,11.2)\n(47.2,11.2)\n--start--\n"
				+ "(47.2,11.2,600.0,1797388362)\n(47.21,11.2,700.0,1797388962)\n"
				+ "(47.22,11.2,800.0,1797389562)\n(47.23,11.2,900.0,1797390162)\n").getBytes("UTF-8"));
		// the copy is written beside it, its points reversed, and shown with all of them
		Track copy = runOnFile("walk.trk", MenuCommand.OPEN_TRACK, "walk.mirror.trk");
		String file = new String(Files.readAllBytes(new File(tracks, "walk.mirror.trk").toPath()), "ISO-8859-1");
		assertEquals(4, file.split("\\(47\\.2").length - 1 - 2);
		assertEquals(4, copy.getPointCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(900 - 100 * i, copy.getPoint(i).getAltitude(), 0.5);
		}

		// with nothing recording, merging says so
		runOnFile("walk.trk", MenuCommand.OPEN_TRACK_ALT, "walk.mirror.trk");
		for (int i = 0; i < 50 && !TrackMenusTest.showsText(StringTable.noTrackLoaded); i++) {
			TrackMenusTest.idle();
		}
		assertTrue(TrackMenusTest.showsText(StringTable.noTrackLoaded));

		// merged into the track being recorded: shown and saved with the points of both
		run.replay(new File(tracks.getParentFile(), "walk.nmea"), new float[] { 3, 3, 3, 3, 3, 3 }, 1);
		run.choose(MenuCommand.RECORD_TRACK);
		run.waitForPoints(3);
		Track merged = runOnFile("walk.trk", MenuCommand.OPEN_TRACK_ALT, "_walk.trk");
		assertTrue(merged.getPointCount() >= 4);
		assertTrue(new File(UriUtil.toAbsolutePath(merged.getPath())).exists());
	}
}
