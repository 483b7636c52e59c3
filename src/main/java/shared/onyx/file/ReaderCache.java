package shared.onyx.file;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.util.Mapper;
import shared.onyx.util.Refreshable;

/**
 * Caches readers against the base path of their archive,
 * so that requests for content in the same archive share one reader.
 */
public class ReaderCache<TReader> {

	private Hashtable<String, TReader> entries = new Hashtable<String, TReader>();
	private Mapper<ArchivePath, TReader> factory;

	public ReaderCache(Mapper<ArchivePath, TReader> factory) {
		this.factory = factory;
	}

	public TReader get(ArchivePath archive) {
		synchronized (entries) {
			// Readers are keyed by archive base, so all paths inside one archive share a reader.
			// The lock makes the check and create atomic, so the factory runs once per base.
			TReader ret = entries.get(archive.getBase());
			if (ret == null) {
				ret = factory.map(archive);
				entries.put(archive.getBase(), ret);
			}
			return ret;
		}
	}

	/**
	 * Calls refresh() on every cached reader that supports it, ignoring failures.
	 */
	public void closeAll() {
		synchronized (entries) {
			// refresh() runs over a copy of the values, and the entries stay cached afterwards.
			ArrayList list = new ArrayList();
			list.addAll(entries.values());
			Iterator itr = list.iterator();
			while (itr.hasNext()) {
				Object entry = itr.next();
				try {
					if (entry instanceof Refreshable) ((Refreshable)entry).refresh();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Drops the reader for this base, so the next get() creates a new one through the factory.
	 */
	public void remove(String base) {
		synchronized (entries) {
			entries.remove(base);
		}
	}
	
}
