/*
 * Finds resources in the packaged /res folders on the class path. openResource tries raw, then
 * drawable, then the name as a file path. openScaledResource picks a density folder from the
 * display's size class and falls back to drawable and then raw, and getIconSize maps the same size
 * class to a pixel size.
 */
package onyx.resource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.microedition.ui.DisplayController;

import shared.onyx.file.FileTask;

public class MidletResourceSource implements ResourceSource {

	@Override
	public InputStream openResource(String fileName) {

		// strip the res:// scheme for the class path lookup
		String resourceName = fileName;
		// The scheme check ignores case, but the file-system fallback below uses the original name
		// with any prefix still in place.
		if (fileName.toLowerCase().startsWith("res://")) {
			resourceName = fileName.substring("res://".length());
		}
		InputStream stream = MidletResourceSource.class
				.getResourceAsStream("/res/raw/" + resourceName);
		if (stream == null) {
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable/" + resourceName);
		}
		if (stream == null) {
			// try file system
			try {
				stream = new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				// A missing file is printed and null is returned.
				e.printStackTrace();
			}
		}
		return stream;
	}

	@Override
	public InputStream openScaledResource(String fileName,
			boolean use256pxSize) {
		InputStream stream = null;
		// the display size class selects the density-specific drawable folder
		int sizeClass = use256pxSize ? 2
				: DisplayController.instance.sizeClass;
		switch (sizeClass) {
		case 1:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable-ldpi-v4/"
							+ fileName.toLowerCase());
			break;
		case 2:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable/"
							+ fileName.toLowerCase());
			break;
		case 3:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable-mdpi-v4/"
							+ fileName.toLowerCase());
			break;
		case 4:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable-hdpi-v4/"
							+ fileName.toLowerCase());
			break;
		case 5:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable-xhdpi-v4/"
							+ fileName.toLowerCase());
			break;
		case 6:
			stream = MidletResourceSource.class
					.getResourceAsStream("/res/drawable-xhdpi-v4/"
							+ fileName.toLowerCase());
			break;
		}
		if (stream == null) {
			stream = MidletResourceSource.class
						.getResourceAsStream("/res/drawable/"
								+ fileName.toLowerCase());
			if (null == stream) {
				stream = MidletResourceSource.class
						.getResourceAsStream("/res/raw/"
								+ fileName.toLowerCase());
			}
		}
		return stream;
	}

	@Override
	public int getIconSize() {
		int displaySizeClass = DisplayController.instance.sizeClass;
		// Size classes 1, 2 and any unlisted value keep the default of 34.
		int bestIconSize = 34;

		switch (displaySizeClass) {
		case 3:
			bestIconSize = 52;
			break;
		case 4:
			bestIconSize = 76;
			break;
		case 5:
			bestIconSize = 110;
			break;
		case 6:
			bestIconSize = 130;
			break;
		}
		return bestIconSize;
	}

	@Override
	public InputStream openRawResource(String name) {
		// Unlike openResource, no prefix is stripped and no fallback is tried.
		return MidletResourceSource.class.getResourceAsStream("/res/raw/"
				+ name);

	}
	
	@Override
	public byte[] loadBytes(String name, String type) {

		String ext = type;	
		String fileUri = "res://" + name + "_" + ext;
		byte[] content = FileTask.readAllBytes(fileUri);

		return content;
	}
}
