/*
 * Runs once at startup on the shared pool and fetches every registered map that needs it. For each
 * map, needsDownload decides, download fetches the first part URL into the temp setting's
 * location, and ApeMapHandler then handles that file with the forced flag set. A failing map does
 * not stop the others. The first failure is rethrown after the loop, which leaves
 * InitStep.runSafely to log it. Because isOnce is true, InitStepRunner records the step name and
 * skips the step on later starts.
 */
package fendelor.apps.navBrowser.init;

import shared.onyx.file.FileDownloader;
import shared.onyx.file.MapEntry;
import shared.onyx.file.MapRegistry;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.ApeMapHandler;
import fendelor.apps.navBrowser.init.step.InitStep;
import fendelor.apps.navBrowser.init.step.StepContext;
import fendelor.apps.navBrowser.init.step.StepExecutor;

public class DownloadOnlineMapStep extends InitStep {

	private AppHost app;

	public DownloadOnlineMapStep(AppHost app) {
		// The name "downloadOnlineMap" is the key stored in the already-run setting, so renaming
		// it makes the step run again. POOL hands the work to TaskExecutor, so runWith does not
		// wait for the download.
		super("downloadOnlineMap", StepExecutor.POOL);
		this.app = app;
	}

	/* (non-Javadoc)
	 * @see fendelor.apps.navBrowser.init.step.InitStep#execute(fendelor.apps.navBrowser.init.step.StepContext)
	 */
	@Override
	protected void execute(StepContext context) throws Exception {
		Exception failure = null;
		// Only the first exception is kept and later ones are dropped. An empty registry leaves
		// failure null, so execute returns normally.
		for (MapEntry mapEntry : MapEntry.fromList(MapRegistry.getInstance().getMaps())) {
			if (needsDownload(context, mapEntry)) {
				ParsedUrl url = new ParsedUrl(mapEntry.getUrl());
				try {
					download(url);
				} catch (Exception e) {
					if (failure == null) {
						failure = e;
					}
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	private boolean needsDownload(StepContext context, MapEntry mapEntry) {
		// A local map on a fresh install is skipped. On an update (context not fresh), every map
		// is fetched, local ones included. A non-local map is always fetched.
		return (!mapEntry.isLocal() || !context.isFresh());
	}

	private void download(ParsedUrl url) throws Exception {
		String[] parts = url.getPartUrlsFor(AppContext.getApp().readSetting("temp"));
		FileDownloader fd = new FileDownloader(url.getLocalUrl(), parts[0], true);
		fd.start();
		// An unfinished download throws here. The loop in execute goes on with the remaining maps
		// and rethrows the first failure at the end; runSafely only logs it.
		if (!fd.isDone()) {
			throw new RuntimeException("Download '" + url + "' failed!");
		}
		ApeMapHandler mapHandler = new ApeMapHandler();
		// The handler gets the downloaded part's location, not the original URL, and null for its
		// other two arguments.
		mapHandler.handle(null, new ParsedUrl(parts[0]).withForced(true), null);
	}

	/* (non-Javadoc)
	 * @see fendelor.apps.navBrowser.init.step.InitStep#isOnce()
	 */
	@Override
	public boolean isOnce() {
		// The runner appends the name before the step runs, and runSafely swallows errors. A
		// failed download is therefore still marked as done and is not retried on later starts.
		return true;
	}


}
