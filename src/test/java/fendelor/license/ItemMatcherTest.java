package fendelor.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.geo.BoundingBox;
import shared.onyx.license.LicenseRecord;

@RunWith(RobolectricTestRunner.class)
public class ItemMatcherTest {

    private static LicenseRecord record(final Node node, final BoundingBox area) {
        return new LicenseRecord() {
            public byte[] getChecksum() {
                return node.contentId;
            }

            public BoundingBox getKey() {
                return area;
            }

            public long getExpiry() {
                return 0;
            }

            public int getVersion() {
                return 0;
            }
        };
    }

    @Test
    public void newLicenseReplacesOnlyTheEntryForItsOwnArea() {
        BoundingBox north = new BoundingBox(5.0, 46.78, 8.32, 48.0);
        LicenseRecord added = record(NodeRegistry.SWISS_MAP, north);

        assertTrue(ItemMatcher.matches(added, record(NodeRegistry.SWISS_MAP, new BoundingBox(5.0, 46.78, 8.32, 48.0))));
        assertFalse(ItemMatcher.matches(added, record(NodeRegistry.SWISS_MAP, new BoundingBox(5.0, 45.0, 8.32, 46.92))));
        assertFalse(ItemMatcher.matches(added, record(NodeRegistry.SWISS_MAP, null)));
        assertFalse(ItemMatcher.matches(added, record(NodeRegistry.CORSICA, north)));
    }
}
