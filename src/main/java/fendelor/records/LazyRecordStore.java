package fendelor.records;

import fendelor.places.PlaceLoader;
import fendelor.places.PlaceSet;

/** Like RecordStore, but the store is opened on demand when load is first called.
 * RecordStore.open() caches stores by name, so loaders for the same name share one store.
 * */
public class LazyRecordStore extends PlaceLoader {
	/** The opened record store. Is null until load() is called. */
	private RecordStore store;
	/** name of the record store */
	private String storeName;
	
	public LazyRecordStore(String name) {
		super(shared.onyx.file.FileTask.getFileName(name));
		this.storeName = name;
	}

	/**
	 * Opens the store only on the first call and reuses it afterwards. Opening throws if the path
	 * is missing or no cipher is returned.
	 */
	@Override
	public PlaceSet load(String key) throws Exception {
		if (store == null) {
			store = RecordStore.open(storeName);
		}
		return store.enumerate(key);
	}
}
