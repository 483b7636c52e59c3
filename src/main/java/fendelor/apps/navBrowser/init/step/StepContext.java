package fendelor.apps.navBrowser.init.step;

import fendelor.apps.common.AppHost;
import fendelor.store.Version;

/**
 * The context a step executes in.<br>
 */
public class StepContext {
    
    private AppHost app;
    /** True if there is no previous version */
    private boolean fresh;

    public StepContext(AppHost app, Version from, Version to) {
    	this.app = app;
    	// Fresh when no earlier version is given or its master version is 0. Example: a first
    	// install passes null.
    	this.fresh = from == null || from.masterVersion == 0;
	}

	public AppHost getApp() {
        return app;
    }
    
    public boolean isFresh() {
        return fresh;
    }

	
}
