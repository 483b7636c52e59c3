/*
 * Parses a geo: URI into latitude, longitude and an optional label. In the form "geo:0,0?q=..."
 * the coordinates and label come from the q parameter. In any other form the coordinates come from
 * the path and q becomes the label.
 */
package shared.onyx.web;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.StringUtil;

public class GeoUrl {

	private String label;
	private double latitude;
	private double longitude;

	@SuppressWarnings("serial")
	public class GeoFormatException extends RuntimeException {

		private GeoFormatException(ParsedUrl url) {
			super(StringTable.invalidUrl+" '"+url.getUrl()+"'");
		}
	}
	public GeoUrl(ParsedUrl url){
		String afo=url.getPath();
		if(afo.startsWith("geo://"))
			afo=afo.replace("geo://", "geo:");
		if(!"geo".equals(url.getScheme()))
			throw new RuntimeException("Invalid protocol '"+url.getScheme()+"', 'geo' expected!");
		if("geo:0,0".equals(afo)){
			String qp="q";
			String address=url.getQuery().get(qp);
			if(address==null)
				throw new RuntimeException("Parameter '"+qp+"' missing!");
			// The first two pieces are latitude and longitude; a third piece, if present, becomes
			// the label.
			String[] sa = StringUtil.splitAnyOf(address, new char[]{',', '(', ')'});
			if(sa.length<2)
				throw new GeoFormatException(url);
			latitude=Double.valueOf(sa[0]);
			longitude=Double.valueOf(sa[1]);
			label=sa.length>2?sa[2]:null;
			return;
		}
		String[] coord=afo.substring("geo:".length()).split(",");
		// With fewer than two path values the coordinates stay 0,0 and the label stays null, and
		// no error is raised.
		if(coord.length<2)
			return;
		latitude=Double.valueOf(coord[0]);
		longitude=Double.valueOf(coord[1]);
		String qp="q";
		String qp2= url.getQuery().get(qp);
		label=qp2;
	}

	public String getLabel() {
		return label;
	}

	public Coordinate getPoint() {
		// The altitude is always 0.
		return new Coordinate(latitude, longitude,0.0F);
	}
}
