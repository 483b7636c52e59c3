/*
 * Holds the settings for exporting a track: simplification, compression, output format, speed
 * inclusion and a point limit. The setters return the same instance so that calls can be chained,
 * as ExportOptionsFactory does.
 */
package shared.onyx.track;

public class ExportOptions {

	private boolean simplify;
	private boolean compressed;

	public int getMaxPoints() {
		return maxPoints;
	}

	/**
	 * This limit applies unless setMaxPoints replaces it.
	 */
	private int maxPoints=50;
	private TrackFormat format;
	private boolean includeSpeed;
	
	public ExportOptions(boolean simplifyFlag,TrackFormat fmt,boolean intExportMode){
		simplify=simplifyFlag;
		format=fmt;
		compressed=intExportMode;
	}
	/**
	 * Defaults to no simplification, string format and no compression; includeSpeed stays false.
	 */
	public ExportOptions(){
		this(false,TrackFormat.FORMAT_STRING,false);
	}

	public boolean isSimplify() {
		return simplify;
	}
	public TrackFormat getFormat() {
		return format;
	}
	
	
	public boolean isCompressed() {
		return compressed;
	}
	public ExportOptions setMaxPoints(int numPoints){
		maxPoints=numPoints;
		return this;
	}
	public ExportOptions setSimplify(boolean simplifyFlag){
		this.simplify=simplifyFlag;
		return this;
	}
	
	public ExportOptions setCompressed(boolean exportMode){
		this.compressed=exportMode;
		return this;
	}
	public boolean isIncludeSpeed() {
		return includeSpeed;
	}
	public ExportOptions setIncludeSpeed(boolean flag) {
		this.includeSpeed = flag;
		return this;
	}
}
