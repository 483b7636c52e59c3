package fendelor.map.chain;

import app.map3.MapActions2;
import fendelor.map.atlas.MapDescriptor2;

/**
 * Runs selectMap on the handle, with done as its completion.
 */
public class ShowMapStep extends MapStep {
	
	private MapDescriptor2 handle;
	
	public ShowMapStep(MapDescriptor2 handle) {
		this.handle=handle;
	}
	
	@Override
	public void execute(final MapActions2 actions, final Runnable done) {
		actions.selectMap(handle, done);
	}

}
