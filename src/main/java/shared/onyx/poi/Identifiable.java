/*
 * Gives each model object a UUID, random unless one is passed in, plus dirty and persisted flags
 * and the PoiStore it belongs to. New objects start dirty and not persisted.
 */
package shared.onyx.poi;

import java.util.UUID;

import shared.onyx.cluster.PoiStore;

public class Identifiable {

	public Identifiable() {
		this(UUID.randomUUID());
	}

	public Identifiable(UUID id) {
		this.id = id;
		dirty = true;
		persisted = false;
	}

	public UUID getId() { return id; }
	public void setId(UUID id) { this.id = id; }

	public boolean isDirty() { return dirty; }
	public void setDirty(boolean b) { dirty = b; }
	public void markDirty() { setDirty(true); }

	public boolean isPersisted() { return persisted; }
	public void setPersisted(boolean b) { persisted = b; }

	public PoiStore getStore() { return store; }
	public void setStore(PoiStore store) { this.store = store; }

	private PoiStore store;
	private UUID id;
	
	private boolean dirty;
	private boolean persisted;

}
