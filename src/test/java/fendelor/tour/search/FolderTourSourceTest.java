package fendelor.tour.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendelor.tours.search.TourSearchSettings;
import shared.onyx.geo.Coordinate;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.ActivityType;

@RunWith(RobolectricTestRunner.class)
public class FolderTourSourceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsTheTourListedInTheFoldersManifestByItsName() throws Exception {
        File folder = tmp.newFolder("package");
        Files.write(new File(folder, "tour.mf").toPath(),
                ("Berg+bsee_1_1_0_1200_300_90_471500112300_0_GT000001.pk\n"
                        + "Radrunde_3_1_0_800_200_120_471400112200_0_GT000003.pk\n"
                        + "Almweg_1_1_0_900_200_60.pk\n").getBytes("UTF-8"));
        String path = "file://" + folder.getAbsolutePath();
        TourSearchSettings query = new TourSearchSettings();
        query.tourTypes.add(ActivityType.hiking);
        // near a place: a tour without a position is listed too
        query.setArea(new Coordinate(47.25, 11.4, 0));

        SearchResult result = new FolderTourSource(path).search(query);

        assertEquals(2, result.getTours().size());
        Tour tour = result.getTours().get(0);
        assertEquals("Berg see", tour.title);
        assertEquals(path + "/tours/Berg+bsee_1_1_0_1200_300_90_471500112300_0_GT000001.pk", tour.path);
    }

    @Test
    public void aTourOfTheFolderIsFetchedByTheFolderSource() throws Exception {
        File folder = tmp.newFolder("package");
        Files.write(new File(folder, "tour.mf").toPath(),
                "Berg+bsee_1_1_0_1200_300_90_471500112300_0_GT000001.pk\n".getBytes("UTF-8"));
        TourSearchSettings query = new TourSearchSettings();
        query.tourTypes.add(ActivityType.hiking);
        FolderTourSource source = new FolderTourSource("file://" + folder.getAbsolutePath());

        Tour tour = source.search(query).getTours().get(0);

        // SearchManager.getTour takes the folder's copy only for a tour the folder source owns
        assertTrue(source.isOwnedBy(tour));
    }
}
