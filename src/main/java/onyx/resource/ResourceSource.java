/*
 * Contract for a resource backend: opening streams by name, by display size or raw, loading bytes
 * and reporting an icon size.
 */
package onyx.resource;

import java.io.InputStream;

public interface ResourceSource {

	public abstract InputStream openResource(String fileName);

	public abstract InputStream openScaledResource(String fileName,
			boolean use256pxSize);

	public abstract int getIconSize();

	public abstract InputStream openRawResource(String name);

	public abstract byte[] loadBytes(String name, String ext);

}
