/*
 * Requests a route from the configured routing server between the first and last waypoint and
 * builds a track from the reply. The JSON response's first path supplies an encoded polyline,
 * which is decoded into track points. That path's instructions then become navigation POIs at the
 * decoded points where recognised turns begin.
 */
package fendelor.navigation3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.serial.ArrayNode;
import shared.onyx.serial.ByteReader;
import shared.onyx.serial.JsonObject;
import shared.onyx.nav.NavPoint;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.service.LabelKind;
import shared.onyx.service.RouteFinder;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.navigation.NavIcons;

public class RouteRouter implements RouteFinder {
	/**
	 * Raw text of the last response, kept on the instance.
	 */
	String responseBody;
	
	@Override
	public Track findRoute(Coordinate[] aWayPoints, String aLocale, LabelKind aVehicle) throws Exception {
		final Track myTrack = new Track(ExportOptionsFactory.getInstance().defaultOptions(), "file://c:/dev/fendelor/web/ape@map/mk33.trk");
		myTrack.setModified(false);
        StringBuffer sBuf = new StringBuffer();
        sBuf.append(ServerConfig.getInstance().buildUrl(ServerConfig.route));
		// Intermediate waypoints are ignored; only the first and last go into the query.
		if (aWayPoints.length < 2)
			throw new Exception("We need atleast 2 positions to generate a route.");
		Coordinate myStart = aWayPoints[0];
		Coordinate myEnd = aWayPoints[aWayPoints.length - 1];
		sBuf.append("point=");
		sBuf.append(String.valueOf(myStart.getLatitude()));
		sBuf.append("%2C");
		sBuf.append(String.valueOf(myStart.getLongitude()));
		sBuf.append("&point=");
		sBuf.append(String.valueOf(myEnd.getLatitude()));
		sBuf.append("%2C");
		sBuf.append(String.valueOf(myEnd.getLongitude()));
        // EN, DE and IT are passed through, any other locale is sent as EN, and a null locale adds
        // no parameter.
        if (aLocale != null) {
        	if (aLocale.equals("EN") || aLocale.equals("DE") || aLocale.equals("IT")) {
    			sBuf.append("&locale=");
    			sBuf.append(aLocale);
        	} else {
    			sBuf.append("&locale=");
    			sBuf.append("EN");
        	}
        }
        // Any vehicle other than these three, including null, sends no vehicle parameter.
        if (aVehicle == LabelKind.FIRST) {
			sBuf.append("&vehicle=foot");
        } else if (aVehicle == LabelKind.SECOND) {
			sBuf.append("&vehicle=bike");
        } else if (aVehicle == LabelKind.THIRD) {
			sBuf.append("&vehicle=car");
        }        
        String myRequestUrl = sBuf.toString();
        // The returned track is the one process fills with points and POIs when this task delivers
        // the response.
        FileTask myTask = new FileTask(myRequestUrl) {
            @Override
            protected void process(InputStream aInputStream, OutputStream aOutputStream, Object aAttachment) {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copyStream(aInputStream, bos);
                responseBody = new String(bos.toByteArray());
                ByteReader reader = new ByteReader(new ByteArrayInputStream(bos.toByteArray()));
                JsonObject root = new JsonObject(reader);
                DynamicArray<Coordinate> myPoints = new DynamicArray<Coordinate>();
                // Precision 5 means the decoded integers are in units of 0.00001 degrees.
                decodePolyline(root.getArray("paths").getObject(0).getString("points"), 5, myTrack, myPoints);
                addInstructions(root, myTrack, myPoints);
            }
        };
        myTask.execute3();
		return myTrack;
	}

	/**
	 * Maps the routing sign code to an icon. registry is declared before the constants, so it
	 * already exists when each constructor appends itself, and fromCode finds every constant. An
	 * unregistered code yields null.
	 */
	private static class TurnType {
		private static final NavPoint defaultIcon = null;
		private static DynamicArray<TurnType> registry = new DynamicArray<TurnType>();
		public static final TurnType STRAIGHT = new TurnType(0, NavIcons.none);
		public static final TurnType LEFT = new TurnType(1, NavIcons.slightRight);
		public static final TurnType RIGHT = new TurnType(2, NavIcons.right);
		public static final TurnType SHARP_TURN = new TurnType(3, NavIcons.sharpRight);
		public static final TurnType UNKNOWN = new TurnType(-1, NavIcons.slightLeft);
		public static final TurnType ARRIVAL = new TurnType(-2, NavIcons.left);
		public static final TurnType DEPARTURE = new TurnType(-3, NavIcons.sharpLeft);
		private int code;
		private NavPoint icon;
		private TurnType(int aCode, NavPoint aIcon) {
			code = aCode;
			icon = aIcon;
			registry.append(this);
		}
		private static TurnType fromCode(int aCode) {
			for (TurnType t : registry) {
				if (t.getCode() == aCode)
					return t;
			}
			return null;
		}
		private int getCode() {
			return code;
		}
		private NavPoint getIcon() {
			return icon;
		}
		@Override
		public String toString() {
			return "Turntype: " + getCode();
		}
	}
	
	/**
	 * Instructions whose sign is unknown or STRAIGHT are skipped, as are those whose interval
	 * starts at the last decoded point or beyond. With 10 points, start 9 is skipped. Any parse
	 * error is logged, and the points and POIs added before it stay.
	 */
	protected static void addInstructions(JsonObject aRoot, Track aTrack, DynamicArray<Coordinate> aPoints) {
	  try {
		  ArrayNode myInstructionNodes = aRoot.getArray("paths").getObject(0).getArray("instructions");
		  for (int i = 0; i < myInstructionNodes.length(); i++) {
			 JsonObject node = (JsonObject) myInstructionNodes.get(i);
			 node.getString("text").split(";");
			 int tt = node.getInt("sign");
			 TurnType turn = TurnType.fromCode(tt);
			 ArrayNode interval = node.getArray("interval");
			 int intervalStart = interval.getInt(0);
			 if (turn != null && turn.getIcon() != null && turn != TurnType.STRAIGHT && intervalStart < aPoints.size() - 1) { // Ignore unknown turn instructions
				 Coordinate p = aPoints.get(intervalStart);
				 Poi dP = new Poi("", PoiTypes.getInstance().navigationPoint.getId(), p);
				 dP.setDetailsSource(turn.getIcon());				 
				 aTrack.addPoi(dP);
			 }
		  }
	  } catch (Exception ex) { Logger.logErrorWithCause("loadNavPoint failed " + ex.getMessage(), ex); }
	}
	
	
	/**
	 * Decodes an encoded path string into a sequence of points.
	 */
	private static void decodePolyline(String encoded, int aPrecision, final Track aTrack, DynamicArray<Coordinate> aPoints) {
		// Each value is read as 5-bit chunks, least significant first, from characters offset by
		// 63; a chunk of 0x20 or more means another chunk follows. The low bit of the result gives
		// the sign. For example, 'A' yields chunk 2, value +1, which is 0.00001 degrees, and '@'
		// yields chunk 1, value -1.
		double factor = Math.pow(10, -aPrecision);
		int len = encoded.length();
		int index = 0;
		int lat = 0;
		int lng = 0;

		// Latitude and longitude are deltas added to running sums, so each point depends on all
		// earlier ones.
		while (index < len) {
			int result = 0;
			int shift = 0;
			int b;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// An odd result is negative: ~(result >> 1) turns 3 into -2, and an even 4 becomes +2.
			double dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			double dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Each point gets altitude 0 and time 0; the same Coordinate goes into the list so
			// instructions can index it.
			Coordinate p = new Coordinate(lat * factor, lng * factor, 0);
			aTrack.addPointWithStamp(new TrackPoint(p, null, null, 0));
			aPoints.add(p);
		}
	}	
}
