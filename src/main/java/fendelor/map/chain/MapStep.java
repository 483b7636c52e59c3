/*
 * Base for one chain step; the chain moves on only when an implementation runs done.
 */
package fendelor.map.chain;

import app.map3.MapActions2;

public abstract class MapStep {
	
	public abstract void execute(MapActions2 map, Runnable done);

}
