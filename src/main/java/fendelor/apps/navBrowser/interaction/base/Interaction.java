/*
 * Base of a startup interaction. Subclasses receive the shared context in init, and the name
 * appears only in toString, which InteractionRegistry uses in its failure log.
 */
package fendelor.apps.navBrowser.interaction.base;

public abstract class Interaction {
	
	private String name;

	protected Interaction(String name) {
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Interaction:" + name;
	}

	public abstract void init(InteractionContext context);

}
