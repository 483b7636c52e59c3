/*
 * Named callback base; subclasses act on one Poi per handle call.
 */
package shared.onyx.poi;

public abstract class PoiHandler {
	
	private String name;
	
	public PoiHandler(String name) {
		
		this.name = name;
	}
	
	public String getName() {
		
		return name;
	}
	
	public abstract void handle(Poi poi);
}
