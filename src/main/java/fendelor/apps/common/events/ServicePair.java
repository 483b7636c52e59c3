/*
 * A Key subtype that holds two Version values, set once in its constructor.
 */
package fendelor.apps.common.events;

import fendelor.apps.common.Key;
import fendelor.store.Version;

public class ServicePair extends Key {
	private Version first;
	private Version second;
	 
	public ServicePair(Version first, Version second) {
		this.first = first;
		this.second = second;
	}

}
