/*
 * Route editing settings and actions: routing vehicle, track name, attach and recording switches,
 * finishing with or without detaching, and undo.
 */
package fendelor.navigation3;

import shared.onyx.service.LabelKind;

public interface RoutePlanner {
	public LabelKind getVehicle();
	public void setTrackName(String aTrackName);
	public void setVehicle(LabelKind aVehicle);
	public void setEnabled(boolean aEnable);
	public void setRecording(boolean aRecording);
	public boolean isEnabled();
	public void finish(boolean aDetach);
	public boolean isRecording();
	public boolean undo();
}
