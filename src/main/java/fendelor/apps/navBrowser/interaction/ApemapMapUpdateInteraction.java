/*
 * Keeps a downloaded map's info file in step with the online copy. init stores the context and
 * registers this object as a high-priority command listener, so init must run before any event
 * arrives. On an EVENT_NONE event carrying a MapAtlas2, applyUpdate looks up the stored MapInfo
 * for the atlas path. It reads the file of the same name from the server's online-maps base and
 * compares the two. Only when they differ are the new bytes written over the local file, after
 * which the map is reopened with the updated message.
 */
package fendelor.apps.navBrowser.interaction;

import java.io.ByteArrayInputStream;

import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;

import fendelor.apps.common.AppHost;
import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;
import fendelor.apps.navBrowser.DownloadedMapOpener;
import fendelor.apps.navBrowser.interaction.base.Interaction;
import fendelor.apps.navBrowser.interaction.base.InteractionContext;
import app.map3.MapInfo;
import fendelor.map.atlas.MapAtlas2;
import fendelor.map.atlas.MapDescriptor2;

public class ApemapMapUpdateInteraction extends Interaction implements Dispatcher {

	private InteractionContext context;

	public ApemapMapUpdateInteraction() {
		super("ApemapMapUpdater");
	}

	/*
	 * (non-Javadoc)
	 * @see fendelor.apps.navBrowser.interaction.base.Interaction#init(fendelor.apps.navBrowser.interaction.base.InteractionContext)
	 */
	@Override
	public void init(InteractionContext context) {
		this.context = context;
		AppHost app = context.getApp();
		app.getCommands().addListener(this, ExecutorId.HIGH);
	}
	
	@Override
	public void onEvent(Key key, Object data) {
		if (key == Dispatcher.EVENT_NONE) {
			applyUpdate((MapDescriptor2)data);
		}
	}

	private void applyUpdate(MapDescriptor2 data) {
		// Events arriving while the app is not running are dropped without any network access.
		if (!context.getApp().isRunning()) {
			return;
		}
		// Other descriptor types, and null data, fail instanceof and are ignored.
		if (!(data instanceof MapAtlas2)) {
			return;
		}
		String fileName = ((MapAtlas2)data).getPath();
		MapInfo oldInfo = MapAtlas2.findMapInfo(fileName);
		String fromUrl = buildUrl(oldInfo);
		// The whole remote file is held in memory. Parsing it from that array lets the very same
		// bytes be written to disk when a change is found.
		byte[] newContet = FileTask.readAllBytes(fromUrl);
		MapInfo newInfo = new MapInfo();
		newInfo.load(new ByteArrayInputStream(newContet), fromUrl);
		StringBuilder changes = new StringBuilder();
		// isSameAs appends its reasons to changes, and they end up in the log line. When nothing
		// differs, the file is left untouched and nothing is reopened.
		if (!oldInfo.isSameAs(newInfo, changes)) {
			Logger.logInfo("Updated " + fromUrl + " to " + fileName + " reason: " + changes, 0);
			FileTask.writeAllBytes(fileName, newContet);
			notifyUpdated(fileName);
		}
	}

	/**
	 * Protected so a subclass can replace the reopen-with-message reaction.
	 */
	protected void notifyUpdated(String file) {
		DownloadedMapOpener.openMap(StringTable.MAP_UPDATED, file);
	}

	/**
	 * Only the local file's name is kept and its folder is dropped. For example, a file named
	 * x.map in any local folder is fetched as x.map under the online-maps base URL.
	 */
	private String buildUrl(MapInfo oldInfo) {
		String fileName = FileTask.getFileName(oldInfo.getFile());
		return FileTask.joinPath(ServerConfig.getInstance().buildUrl(ServerConfig.onlineMaps), fileName);
	}

}
