/*
 * Carries the app host to each interaction's init and offers no setter.
 */
package fendelor.apps.navBrowser.interaction.base;

import fendelor.apps.common.AppHost;

public final class InteractionContext {
	
	private AppHost app;
	
	public InteractionContext(AppHost app) {
		this.app = app;
	}
	
	public AppHost getApp() {
		return app;
	}

}
