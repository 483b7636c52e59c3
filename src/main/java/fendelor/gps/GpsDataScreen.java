/*
 * Shows the latest GPS fix as label and value rows on a form. setGpsData stores a non-null fix in
 * a static field and posts the screen itself to the UI thread, where run builds or updates one
 * StringItem per label and value pair from that fix. Subclasses supply refresh and hide, and every
 * command, the back command included, calls hide.
 */
package fendelor.gps;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.util.StringUtil;
import fendelor.geo.CoordinateText;
import fendelor.ui.DisplayManager;

public abstract class GpsDataScreen extends Form implements Runnable, CommandListener {
	private static Command backCommand = new Command("Back", 2, 1);
	private static Command secondCommand = new Command("Tttt", 2, 1);
	/**
	 * Static, so the fix set through one screen is what every instance renders on its next run.
	 */
	private static GpsFix gpsData;
	
	private StringItem[] status;
	private boolean isLoading;
	
	public abstract void refresh();

	@Override
	public abstract void hide();

	public GpsDataScreen() {
		super("GPS Daten");
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public void setGpsData(GpsFix gpsData) {
		if (gpsData != null) {
			this.gpsData = gpsData;
			// run touches form items, so it is posted to the UI thread rather than called here.
			DisplayManager.getHost().a.runOnUiThread((Runnable) this);
		}
	}

	/**
	 * Joins the coordinate text parts with four fixed label and value pairs into one flat array of
	 * alternating labels and values.
	 */
	private static String[] buildRows(GpsFix gps) {
		Coordinate position = gps.getPosition();
		return StringUtil.concatArrays(CoordinateText.toParts(gpsData.getPosition()), new String [] {
			"Höhe", position.getAltitude()+"m",
			"Gesw.", gpsData.getPrecision() * 3.6f + "km",
			"Sat.", gpsData.getQuality() + "",
			"Präzision", gpsData.getSpeed() + "m"
		});
	}
	
    @Override
    public void run()
    {
    	if (gpsData == null) return;
    	GpsFix gps;
    	if ((gps = gpsData) != null) {
    		String[] values = buildRows(gps);
    		
			// Items are rebuilt only when the row count changes; for example 12 values give 6
			// items. Otherwise the existing items are relabelled in place, so the form is not
			// cleared on each fix.
			if (status == null || status.length != values.length / 2) {
				status = new StringItem[values.length / 2];
				deleteAll();
				for (int i = 0;i < status.length;i++) {
					status[i] = new StringItem(values[i * 2 + 0],
													values[i * 2 + 1]);
					status[i].setFont(DisplayManager.fontSmall);
					this.append(status[i]);
				}
				
    		}else {
    			for (int i = 0;i < status.length;i++) {
    				status[i].setLabel(values[i * 2 + 0]);
    				status[i].setText(values[i * 2 + 1]);
    			}
    		}
    	}
    }

	@Override
	public void commandAction(Command command, Displayable displayable) {
		hide();
	}

}
