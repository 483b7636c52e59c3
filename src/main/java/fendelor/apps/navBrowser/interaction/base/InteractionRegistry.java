/*
 * Holds the interactions to start, by default only the map update one. initAll gives each of them
 * one shared context and initializes them in array order.
 */
package fendelor.apps.navBrowser.interaction.base;

import shared.onyx.util.Logger;

import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.interaction.ApemapMapUpdateInteraction;

public class InteractionRegistry {

	private Interaction[] interactions;
	
	public InteractionRegistry() {
		this(new Interaction[] { new ApemapMapUpdateInteraction() });
	}
	
	/**
	 * Package-private so code in the same package can supply its own interaction list.
	 */
	InteractionRegistry(Interaction[] interactions) {
		this.interactions = interactions;
	}
	
	public void initAll(AppHost host) {
		InteractionContext context = new InteractionContext(host);
		for (Interaction inter : interactions) {
			try {
				inter.init(context);
			}
			catch (Exception e) {
				// A failing init is logged and the remaining interactions are still initialized.
				Logger.logErrorWithCause("Init for '" + inter + "' failed!", e);
			}
		} 
	}

}
