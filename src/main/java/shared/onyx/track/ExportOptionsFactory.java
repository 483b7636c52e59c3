/*
 * Lazily created shared factory that builds export options from fixed defaults plus a point limit
 * read from the preferences.
 */
package shared.onyx.track;

import onyx.platform.AppInitializer;

public class ExportOptionsFactory {
	
	private static ExportOptionsFactory instance;
	
	public static ExportOptionsFactory getInstance(){
		if(instance==null){
			instance = new ExportOptionsFactory();
		}
		return instance;
	}
	
	/**
	 * The flags are applied on top of defaultOptions, so speed inclusion and the preference limit
	 * still apply.
	 */
	public ExportOptions createOptions(boolean simplify,boolean paketCompression){
		return defaultOptions().setSimplify(simplify).setCompressed(paketCompression);
	}
	
	public ExportOptions defaultOptions(){
		ExportOptions options = new ExportOptions(false,TrackFormat.FORMAT_STRING,false).setIncludeSpeed(true);
		// Any exception while reading the preference is swallowed, so the limit stays at the
		// ExportOptions default of 50.
		try
        {
           options.setMaxPoints(AppInitializer.getApp().getPrefs().getInt("trk.error_speed"));
        }
		catch (Exception e)
        {
        }
		return options;
	}

}
