package onyx.resource;

import java.io.InputStream;

public class ClassLoaderResourceSource implements ResourceSource {

	@Override
	public InputStream openResource(String fileName) {

		// strip the res:// scheme
		return this.getClass().getClassLoader().getResourceAsStream(
				fileName.startsWith("res://") ? fileName.substring("res://".length()) : fileName);
	}

	@Override
	public InputStream openScaledResource(String fileName,
			boolean skip256Size) {
		return openResource(fileName);
	}

	@Override
	public InputStream openRawResource(String name) {
		return openResource(name);
	}

	@Override
	public byte[] loadBytes(String name, String ext) {
		// Always an empty array, never null.
		return new byte[0];
	}

	@Override
	public int getIconSize() {
		return 32;
	}

}
