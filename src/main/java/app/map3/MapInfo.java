/*
 * Describes one map, parsed from a properties stream by load via parseProperties. getEntries turns
 * the same fields back into key/value pairs, which writeProperties stores and isSameAs compares.
 * The key names in parseProperties and getEntries must match, for example "tilesize",
 * "minzoomVirtual", "netfolder" and "keyTpl". isSameAs compares entries by index, so getEntries'
 * order must be the same for every instance.
 */
package app.map3;

import java.io.InputStream;

import shared.onyx.airspace.AirspaceTag;
import shared.onyx.airspace.FlightLevelTable;
import shared.onyx.geo.BoundingBox;
import shared.onyx.util.PropertyMap;
import fendelor.store.KeyValue;

public class MapInfo extends AirspaceTag {
	
	private String	name;
	private String	nickname;
	private int		minZoom;
	/**
	 * Defaults to 99 when "minzoomVirtual" is absent.
	 */
	private int		minZoomVirtual;
	private int		maxZoom;
	private String	url;
	private int		tileSize;
	private boolean hd;
	private boolean virtualHd;
	private String  file;
	private FlightLevelTable alphaBlending;
	private boolean overlay;
	private String description;
    private boolean netFolder; 
	private BoundingBox boundingBox;
    private String keyTemplate;
	/**
	 * This initial 5 is also the fallback parseProperties uses when "encryptionMode" is missing.
	 */
	private int encryptionMode = 5;

	public MapInfo() {
	}
	
	public void load(InputStream in, String infile) {
		PropertyMap props = new PropertyMap();
		props.load(in);
		// The "file" property is set here first, so a non-empty infile below overrides whatever
		// the stream held.
		parseProperties(props);
        if (infile != null && infile.length() > 0)
            this.file = infile;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDisplayName() {
		// A nickname of only spaces counts as absent and the real name is shown.
		if (nickname!=null && nickname.trim().length()!=0)
			return nickname;
		else
			return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getMinZoom() {
		return minZoom;
	}
	
	public int getMaxZoom() {
		return maxZoom;
	}
	
	public String getUrl() {
		return url;
	}

	public boolean isOverlay() {
		return overlay;
	}

	public boolean isHd() {
		return hd;
	}
	
	public boolean isVirtualHd() {
		return virtualHd;
	}
	
	public int getTileSize() {
		return tileSize;
	}

	public String getFile() {
		return file;
	}

    public int getMinZoomVirtual() {
        return minZoomVirtual;
    }

	public int getEncryptionMode() {
		return encryptionMode;
	}
	
	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
	
	public Integer getAlphaBlending(int zoom) {
		// This is null only before parseProperties has run, because parsing always builds a table,
		// even from an empty string.
		if (alphaBlending!=null)
			return alphaBlending.levelFor(zoom);
		else
			return null;
	}

    public boolean isNetFolder() {
        return this.netFolder;
    }

    public String getKeyTemplate() {
        return this.keyTemplate;
    }

	public MapInfo parseProperties(PropertyMap props) {
		name = props.getRequired("name");
		nickname = props.getOrEmpty("nickname");
		description = props.getOrEmpty("description");
		minZoom = props.getRequiredInt("minzoom");
		maxZoom = props.getRequiredInt("maxzoom");
		url = props.getRequired("url");
		// Tile size defaults to 256 when not given.
		tileSize = props.getInt("tilesize", 256);
        this.file = props.getOrEmpty("file");
		hd = props.getBoolean("hd");
		virtualHd = props.getBoolean("virtualHd");
		minZoomVirtual = props.getInt("minzoomVirtual", 99);
		encryptionMode = props.getInt("encryptionMode", encryptionMode);
		alphaBlending = new FlightLevelTable(props.getOrEmpty("alphaBlending"));
		String p = props.getOrEmpty("boundingBox");
		// An absent or empty boundingBox leaves any earlier box in place.
		if (p!=null && p.length()>0)
			boundingBox = new BoundingBox(p);
		overlay = props.getBoolean("overlay");
        this.netFolder = props.getBoolean("netfolder");
        this.keyTemplate = props.getOrEmpty("keyTpl");
		return this;
	}
	
	public boolean isSameAs(MapInfo other, StringBuilder diffResult) {
		KeyValue[] props1 = getEntries();
		KeyValue[] props2 = other.getEntries();
		if (props1.length != props2.length) 
			return false;
		
		// Entries are paired by position, which works because both arrays come from getEntries in
		// the same order.
		for(int i=0; i<props1.length; i++) {
            // the file property is not compared
            if (!",file,".contains("," + props1[i].getKey() + ",")) {
                // Values compare as strings. Two nulls count as equal, and one null against a
                // value is a difference.
                String s1 = props1[i].getValue();
                String s2 = props2[i].getValue();
                if (s1==null && s2!=null) {
                    appendDifference(diffResult, props1[i], props2[i], "1st null");
                    return false;
                }
                if (s1!=null && s2==null) {
                    appendDifference(diffResult, props1[i], props2[i], "2nd null");
                    return false;
                }
                if (s1!=null && s2!=null) {
                    if (!s1.equals(s2)) {
                        appendDifference(diffResult, props1[i], props2[i], "values different");
                        return false;
                    }
                }
            }
        }
		return true;
	}
	
	private void appendDifference(StringBuilder diffResult, KeyValue e1, KeyValue e2, String message) {
		// A null builder means the caller wants only the true or false answer.
		if (diffResult==null)
			return;
		// The output looks like: values different - 'name'='A' / 'name'='B', one line per call.
		diffResult.append(message).append(" - ");
		diffResult.append("'").append(e1.getKey()).append("'").append("=");
		diffResult.append("'").append(e1.getValue()).append("'");
		diffResult.append(" / ");
		diffResult.append("'").append(e2.getKey()).append("'").append("=");
		diffResult.append("'").append(e2.getValue()).append("'");
		diffResult.append("\n");
	}
	
	public PropertyMap writeProperties(PropertyMap props) {
		return KeyValue.putAll(props, getEntries());
	}
	
	private KeyValue[] getEntries() {
		return new KeyValue[] {
				new KeyValue("name", name),
				new KeyValue("nickname", nickname),
				new KeyValue("description", description),
                new KeyValue("minzoom", minZoom),
                new KeyValue("maxzoom", maxZoom),
                new KeyValue("url", url),
                new KeyValue("tilesize", tileSize),
                new KeyValue("file", file),
                new KeyValue("hd", hd),
				new KeyValue("virtualHd", virtualHd),
				new KeyValue("minzoomVirtual", minZoomVirtual),
                new KeyValue("encryptionMode", encryptionMode),
                new KeyValue("alphaBlending", alphaBlending!=null ? alphaBlending.toString() : ""),
                new KeyValue("boundingBox", boundingBox!=null ? boundingBox.toString() : ""),
                new KeyValue("overlay", overlay ? "true" : "false"),
                new KeyValue("netfolder", netFolder ? "true" : "false"),
                new KeyValue("keyTpl", keyTemplate)
		};
	}
}
