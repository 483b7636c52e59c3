/*
 * Ties a navigation point to a poi and stores the point's key in the poi's properties, so fromPoi
 * can later rebuild the same pairing from the poi alone. Each lookup passes the position and the
 * current time to this instance's own detector, with the poi as destination, so readings build up
 * across calls.
 */
package shared.onyx.navigation.command;

import shared.onyx.geo.Coordinate;
import shared.onyx.logging.Log2;
import shared.onyx.nav.NavDefaults;
import shared.onyx.nav.NavPoint;
import shared.onyx.nav.NavSource;
import shared.onyx.navigation.OverspeedResult;
import shared.onyx.poi.Poi;

public class PoiNavCommand implements NavSource {

    /**
     * The default distance settings serve as the detector's limit scaler, with that constructor's
     * delta of 10 and count of 3.
     */
    private OverspeedDetector gate = new OverspeedDetector(NavDefaults.getDefaults().getDistanceSettings());
    private Poi poi;
    private NavPoint command;

    public PoiNavCommand(NavPoint command, Poi poi) {
        this(command, poi, true);
    }

    private PoiNavCommand(NavPoint command, Poi poi, boolean serialize) {
        this.poi = poi;
        this.command = command;
        // fromPoi passes false here, because the poi already carries the key it was rebuilt from.
        if (serialize) {
            if (this.poi.getProperties().hasKey("NavCommand.TypeId")) {
                this.poi.getProperties().put("NavCommand.TypeId", null);
            }
            this.poi.getProperties().put("NavCommand.TypeId", (Object) command.getKey());
        }
    }

    /**
     * Returns null when the key is absent, when its value is null, or when no NavPoint has that
     * key; the last two cases are logged.
     */
    public static NavSource fromPoi(Poi poi) {
        if (poi.getProperties().hasKey("NavCommand.TypeId")) {
            String navCommandTypeId = poi.getProperties().getString("NavCommand.TypeId");
            if (navCommandTypeId == null) {
                Log2.error("navCommandTypeId ist null? for Poi: " + poi);
                return null;
            }
            NavPoint navCommandType = NavPoint.findByKey(navCommandTypeId);
            if (navCommandType == null) {
                Log2.error("navCommandType \"" + navCommandTypeId + "\" not found! for Poi: " + poi);
                return null;
            }
            return new PoiNavCommand(navCommandType, poi, false);
        } else {
            return null;
        }
    }

    @Override
    public NavPoint getPoint() {
        return command;
    }

    @Override
    public OverspeedResult lookup(Coordinate position) {
        return gate.check(System.currentTimeMillis(), position, poi);
    }
}
