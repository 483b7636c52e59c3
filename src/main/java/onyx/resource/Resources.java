/*
 * Static front that forwards every call to the current ResourceSource, which is a
 * ClassLoaderResourceSource until setSource replaces it.
 */
package onyx.resource;

import java.io.InputStream;

public class Resources {

	private static ResourceSource source = new ClassLoaderResourceSource();

	public static void setSource(ResourceSource resourceHelper) {
		if (resourceHelper == null) {
			throw new NullPointerException("resourceHelper must not be null!");
		}
		source = resourceHelper;
	}
	
	public static InputStream openResource(String fileName){
		return source.openResource(fileName);
	}

	public static InputStream openScaledResource(String fileName,
			boolean use256pxSize) {
		return source.openScaledResource(fileName, use256pxSize);
	}
	
	public static int getIconSize() {
		return source.getIconSize();
	}

	public static InputStream openRawResource(String name) {
		return source.openRawResource(name);
	}
	
	public static byte[] loadBytes(String type, String name) {
		// Arguments are forwarded in order, so type lands in the source's name parameter and name
		// in its extension.
		return source.loadBytes(type, name);
	}
}
