package shared.onyx.file;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import shared.onyx.service.Requester;

/**
 * Fetches a ZIP archive (a file or a link FileTask opens) and unpacks its entries into a folder,
 * reporting the share of the archive read. The app's services hand it on (ArchiveJob's transfer).
 */
public class ZipRequester implements Requester {

	@Override
	public void request(String url, final String folder, final Progress progress) {
		new FileTask(url) {
			@Override
			protected void process(InputStream source, OutputStream target, Object tag) {
				final long size = getSize();
				final long[] read = { 0 };
				final ZipInputStream zip = new ZipInputStream(new java.io.FilterInputStream(source) {
					@Override
					public int read(byte[] b, int off, int len) throws java.io.IOException {
						int n = super.read(b, off, len);
						read[0] += Math.max(n, 0);
						return n;
					}
				});
				try {
					for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
						if (("/" + entry.getName().replace('\\', '/') + "/").contains("/../")) {
							throw new java.io.IOException("Invalid entry name: " + entry.getName());
						}
						String file = FileTask.joinPath(folder, entry.getName());
						if (entry.isDirectory()) {
							FileTask.createDirectories(file);
							continue;
						}
						FileTask.createDirectories(FileTask.getParentPath(file));
						new FileTask(file, 3) {
							@Override
							protected void process(InputStream none, OutputStream out, Object tag) {
								try {
									byte[] buffer = new byte[8192];
									for (int n; (n = zip.read(buffer)) > 0;) {
										out.write(buffer, 0, n);
									}
								} catch (java.io.IOException e) {
									throw new RuntimeException(e);
								}
							}
						}.execute();
						if (progress != null && size > 0 && progress.update((int) (read[0] * 100 / size), null)) {
							throw new RuntimeException(new FileTask.CancelledException());
						}
					}
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
			}
		}.execute();
	}
}
