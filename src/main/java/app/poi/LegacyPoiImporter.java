/*
 * Imports points of interest from old track files into PoiManager, at most once per saved app
 * state. scheduleLegacyPoiImport checks the state flag and runs importLegacyPois on the
 * NETWORK_READ executor. importLegacyPois reads every eligible file from the list built from the
 * "pois" setting into one PoiCollection and adds each point to PoiManager. It then renames the
 * files and finally sets and saves the flag. Failures are logged and never thrown to the caller.
 */
package app.poi;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import fendelor.apps.common.AppContext;

public class LegacyPoiImporter {

    /**
     * Returns at once; the import runs later on the executor, so a caller cannot wait for or read
     * its count.
     */
    public static void scheduleLegacyPoiImport() {
        try {
            if (!AppContext.getApp().getState().getLegacyPoisAlreadyImportet()) {
                Logger.writeLine("#Begin Import legacy pois");
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        importLegacyPois();
                    }
                }, ExecutorId.NETWORK_READ);
            }
        } catch (Exception x) {
            Logger.logErrorWithCause("#LegacyPoiImport1", x);
        }
    }

    /**
     * Returns how many points were added to PoiManager; if an exception stops the run, it returns
     * the count reached so far.
     */
    public static int importLegacyPois() {
        int cnt = 0;
        try {
            AppContext.getApp().getState();
            String pois = AppContext.getApp().readSetting("pois");
            FileList files = new FileList(3, new String[]{pois});
            PoiCollection allPois = new PoiCollection();
            List<String[]> renames = new ArrayList<String[]>();
            for (int i = 0; i < files.size(); i++) {
                FileList.Entry fe = files.get(i);
                // Only names ending in ".trk" count, in any letter case, so "Old.TRK" is read but
                // "_Old.trk" is skipped.
                if (fe != null && fe.getFileName().toLowerCase().endsWith(".trk") && !fe.getFileName().startsWith("_")) {
                    String file = fe.url;
                    Logger.writeLine("#Legacy PoiFile Found: \"" + file + "\"");
                    Track t = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), file);
                    t.collectItems(allPois, false, null);
                    // the "_" prefix marks the file as imported so it is skipped next time
                    renames.add(new String[]{file, "_" + fe.getFileName()});
                }
            }
            for (Poi poi : allPois.getPois()) {
                Logger.writeLine("poi: " + poi.getAnchor().getPoint().getAltitude() + ": " + poi.getName());
                PoiManager.getInstance().addPoi(poi);
                cnt++;
            }
            // Renaming waits until every point has been added, so a failure while adding leaves
            // all files under their old names.
            for (String[] r : renames) {
                FileTask.renameFile(r[0], r[1]);
            }
            Logger.writeLine("#Legacy Pois imported " + cnt);
            // This runs only if nothing above threw, so a failed import is tried again the next
            // time it is scheduled.
            AppContext.getApp().getState().setLegacyPoisAlreadyImportet(true).save();
        } catch (Exception x) {
            Logger.logErrorWithCause("#LegacyPoiImport2", x);
        }
        return cnt;
    }
}
