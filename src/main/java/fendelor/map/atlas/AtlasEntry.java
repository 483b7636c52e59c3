/*
 * Parses one atlas entry from a property string with name, description, an optional open location
 * and a required bbox, and writes it back in the same key=value; form with appendTo. The center is
 * the open location when one is given, otherwise the middle of the bounds.
 */
package fendelor.map.atlas;

import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.ParsedPropertyMap;

public class AtlasEntry {

	
	private String name;
	private Coordinate openLocation;
	private BoundingBox bounds;
	private String description;
	private int index;

	
	public AtlasEntry(int index, String config) {

		this.index=index;
		
		ParsedPropertyMap map=new ParsedPropertyMap(config);
		name=map.getOrEmpty("name");
		description=map.getOrEmpty("description");
		
		
		String location=map.getOrEmpty("openlocation");
		
		// The open location is read as "longitude,latitude", so coords[1] becomes the Coordinate's
		// first (latitude) argument; appendTo writes the same order back.
		if (location!=null && location.length()>0) {
			String[] coords=location.split(",");
			openLocation=new Coordinate(Double.valueOf(coords[1]), Double.valueOf(coords[0]), 0.0F);
		}
		
		String bboxes=map.getOrEmpty("bbox");
		String[] parts=bboxes.split(",");
		
		// The bbox is read as west,south,east,north, the order appendTo writes; fewer than four
		// parts or a non-numeric part makes the constructor throw.
		bounds=new BoundingBox(Double.valueOf(parts[0]), Double.valueOf(parts[1]), Double.valueOf(parts[2]), Double.valueOf(parts[3]));
			
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	
	public String getAlias()
	{
		// The alias is built from the index alone, for example index 2 gives "alias2".
		return "alias"+index;
	}

	public Coordinate getCenter() { 
		if (openLocation!=null)
			return openLocation;
		
		return getBounds().center();	}

	public BoundingBox getBounds() {
		return bounds;
	}

	/**
	 * Description is left out only when null; bbox is always written last and gets no trailing
	 * semicolon.
	 */
	public StringBuffer appendTo(StringBuffer wb) {
		wb.append("name=");
		wb.append(name);
		wb.append(";");
		
		if (description!=null)
		{
			wb.append("description=");
			wb.append(description);
			wb.append(";");
			
		}
		
		if (openLocation!=null) 
		{
			wb.append("openlocation=");
			wb.append(openLocation.getLongitude()+","+openLocation.getLatitude());
			wb.append(";");
		}
		
		wb.append("bbox=");
		wb.append(bounds.getWest());
		wb.append(",");
		wb.append(bounds.getSouth());
		wb.append(",");
		wb.append(bounds.getEast());
		wb.append(",");
		wb.append(bounds.getNorth());
		
		return wb;
	}


}
