/*
 * Serves the tours listed in a folder's tour.mf manifest as a search source. The first search
 * reads the manifest once and caches one Tour per line, each flagged and carrying this source as
 * its payload so that isOwnedBy can recognise it; later searches only filter that cache with
 * TourSearch.matches. getTour copies a chosen tour's file into a per-source subfolder of the app's
 * "touren" folder unless a copy is already there, points the tour at the copy and returns a
 * TourDownloader for it.
 */
package fendelor.tour.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.logging.Log2;
import shared.onyx.tour.Tour;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;

public class FolderTourSource implements SearchSource {
    /**
     * Null until the first search. loadTours assigns it before doing anything else, so a missing
     * manifest or a read failure leaves an empty or partly filled list and the manifest is never
     * read again.
     */
    DynamicArray<Tour> tours;
    String path;

    public FolderTourSource(String path) {
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }

    @Override
    public SearchResult search(TourSearchSettings settings) {
        loadTours();
        DynamicArray<Tour> result = new DynamicArray<>();
        for (Tour items : tours)
            if (TourSearch.matches(items, settings))
                result.add(items);
        return new SearchResult(settings, result);
    }

    @Override
    public TourDownloader getTour(Tour tour) throws IOException {
        // The subfolder is named after the last part of this source's path, so tours from
        // different source folders land in separate subfolders.
        String folder = FileTask.joinPath(AppContext.getApp().getFolder("touren"), FileTask.getBaseName(path));
        String localPath = FileTask.joinPath(folder, FileTask.getFileName(tour.path));
        // The copy happens only when no local file exists yet. A failed copy is logged and the
        // method carries on, so the outcome then depends on the download call.
        if (!FileTask.existsNonNull(localPath)) {
            try {
                FileTask.createDirectory(folder);
                FileTask.copyFileContent(tour.path, localPath);
            } catch (Exception x) {
                Logger.logHint("error copying tour from " + tour.path + " to " + localPath);
                x.printStackTrace();
            }
        }
        // The caller's Tour object is changed in place and keeps pointing at the local path
        // afterwards, even when the copy failed.
        tour.path = localPath;
        TourDownloader tourDownloader = new TourDownloader(tour);
        // Returns null when download reports failure.
        return tourDownloader.download() ? tourDownloader : null;
    }

    public boolean isOwnedBy(Tour tour) {
        return tour.payload == this;
    }

    private void loadTours() {
        if (tours == null) {
            tours = new DynamicArray<>();
            try {
                String mfPath = FileTask.joinPath(path, "tour.mf");
                // Without a manifest the source yields no tours.
                if (!FileTask.exists(mfPath))
                    return;
                new FileTask(mfPath) {
                    // tour.mf lists one tour file per line, relative to the "tours" folder
                    @Override @lombok.SneakyThrows
                    protected void process(InputStream in, OutputStream out, Object state) {
                        LineReader reader = new LineReader(in);
                        for (String line; (line = reader.readLine()) != null;) {
                            String tourPath = FileTask.joinPath(FolderTourSource.this.path, "tours");
                            tourPath = FileTask.joinPath(tourPath, line);
                            Tour tour = new Tour(tourPath);
                            tour.setFlagged(true);
                            // Setting the payload to this source is what isOwnedBy tests.
                            tour.payload = FolderTourSource.this;
                            FolderTourSource.this.tours.add(tour);
                        }
                    }
                }.execute3();
            } catch (Exception x) {
                // Tours read before the failure stay in the cache.
                Log2.error("Loading tours from PK failed '" + path + "'", x);
            }
        }
    }
}
