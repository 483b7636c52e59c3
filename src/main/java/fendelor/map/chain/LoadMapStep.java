/*
 * Opens the map descriptor through the actions and passes done as its completion, so the chain
 * resumes only when openMap calls it.
 */
package fendelor.map.chain;

import app.map3.MapActions2;
import fendelor.map.atlas.MapDescriptor2;

public class LoadMapStep extends MapStep {
	
	private MapDescriptor2 handle;
	
	public LoadMapStep(MapDescriptor2 handle) {
		this.handle=handle;
	}
	
	@Override
	public void execute(final MapActions2 actions, final Runnable done) {
		actions.openMap(handle, done);
	}

}
