/*
 * Persists one object as JSON text at a fixed path. load reads the file through a FileTask into a
 * JsonObject and deserializes it to the requested class; save serializes the object and writes the
 * text through another FileTask. Both lock on the store, so a load never overlaps a save on the
 * same instance.
 */
package shared.onyx.util;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.file.FileTask;
import shared.onyx.serial.ByteReader;
import shared.onyx.serial.JsonObject;
import shared.onyx.serial.ObjectSerializer;

public class ObjectStore {
	private ObjectSerializer ser = new ObjectSerializer();
	private String path;

	public ObjectStore(String path) {
		this.path = path;
	}

	public Object load(final Class type) throws Exception  {
		synchronized (this) {
			// A one-element array lets the anonymous task hand back its result; if it is still
			// empty after execute3, load returns null.
			final JsonObject[] jsonHolder = new JsonObject[1];
			
			FileTask ft = new FileTask(path) {
				@Override
				protected void process(InputStream in, OutputStream out, Object tracker) {
					jsonHolder[0] = new JsonObject(new ByteReader(in));
				}
			};
			
			ft.execute3();
			
			if(jsonHolder[0] != null)
				return ser.deserialize(jsonHolder[0], type);
			else
				return null;
			
		}
	}

	public void save(Object object, Class type) throws Exception {
		synchronized (this) {
			final String data = ser.serialize(object, type).toText(3);
			FileTask ft = new FileTask(path, 3) {
				@Override
				protected void process(InputStream in, OutputStream out,
						Object tracker) {
					try {
						// getBytes uses the platform default charset.
						out.write(data.getBytes());
					} catch (Throwable e) {
						// A checked IOException from write escapes process without being declared.
						throw rethrow(e);
					}
				}
			};
			
			ft.execute3();
		}
	}

	// rethrows the given throwable unchanged, even if it is a checked exception
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
