/*
 * Clears the host view, then continues the chain by running done if one was given.
 */
package fendelor.map.chain;

import app.map3.MapActions2;
import fendelor.apps.common.AppHost;

public class ClosePanelStep extends MapStep {
	
	private AppHost handle;
	
	public ClosePanelStep(AppHost handle) {
		this.handle=handle;
	}
	
	@Override
	public void execute(final MapActions2 map, final Runnable done) {
			handle.getView().clear();
			if (done!=null)
				done.run();
	}

}
