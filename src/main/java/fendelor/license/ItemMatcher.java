package fendelor.license;

import shared.onyx.geo.BoundingBox;
import shared.onyx.license.LicenseRecord;
import shared.onyx.util.StringUtil;

/**
 * Decides whether a stored license entry stands for the same license as a new one, so that
 * installing the new one overwrites the entry instead of adding a second.
 */
class ItemMatcher {
    /** Bounds closer than this (in degrees) count as the same area. */
    private static final float SAME_AREA = 0.001f;

    private ItemMatcher() {
    }

    /**
     * Same content id and the same area: both without an area, or both areas about equal.
     */
    static boolean matches(LicenseRecord wanted, LicenseRecord stored) {
        byte[] id = wanted.getChecksum();
        byte[] other = stored.getChecksum();
        if (id == null || other == null || id.length != other.length
                || !StringUtil.prefixMatches(id, other, id.length)) {
            return false;
        }
        BoundingBox area = wanted.getKey();
        BoundingBox otherArea = stored.getKey();
        if (area == null || otherArea == null) {
            return area == otherArea;
        }
        return area.approxEquals(otherArea, SAME_AREA);
    }
}
