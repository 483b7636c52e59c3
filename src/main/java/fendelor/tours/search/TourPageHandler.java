/*
 * Renders HTML pages for a tour from template resources. The constructor builds a
 * ConditionalResolver over a chain of three resolvers: the tour's own resources from createSource,
 * the docs/main/tour.txt text under the archive base, and TourStringProvider. render and
 * renderDetail then fill a PageTemplate from that resolver. Each render first sets caching from
 * its exportImages flag, and renderDetail also selects which image page the resolver serves.
 */
package fendelor.tours.search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import onyx.resource.Resources;
import shared.onyx.file.FileTask;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.track.Track;
import shared.onyx.tour.PageTemplate;
import shared.onyx.tour.parse.ChainResolver;
import shared.onyx.tour.parse.ConditionalResolver;
import shared.onyx.tour.parse.Resolver;
import shared.onyx.tour.parse.TourLoader;
import fendelor.tour.resources.TourResourceLoader;
import fendelor.tour.resources.TourStringProvider;

public class TourPageHandler {

	private String basePath;
	private Track request;
	private ConditionalResolver engine;

	public TourPageHandler(String url, Track src) {
		this.basePath = new ArchivePath(url).getBase();
		this.request = src;

		String rootPath = new ArchivePath(url).getBase();
		TourLoader provider = new TourLoader(
				FileTask.joinPath(rootPath, "docs/main/tour.txt"),
				true);
		engine = new ConditionalResolver(new ChainResolver(new Resolver[] {
				createSource(rootPath, src), provider, new TourStringProvider() }),
				false,
				0);
	}

	public void setCaching(boolean enable) {
		engine.setEnabled(enable);
	}
	
	public TourPageHandler setPage(int index) {
		engine.setImageIndex(index);
		return this;
	}
	
	public String render(boolean exportImages, String path) throws UnsupportedEncodingException {
		setCaching(exportImages);
		// The template is read from application resources by path, not from the tour archive.
		String result = new PageTemplate(readStream(Resources.openResource(path))).render(engine);
		return result;
	}
	
	public String renderDetail(boolean exportImages, String path) throws UnsupportedEncodingException {
		// The prefix is whatever the resolver returns for "detailimage.png", so which paths count
		// as detail pages depends on that resolver.
		String prefix = engine.resolve("detailimage.png");
		if (path.startsWith(prefix)) {
			// Example: with prefix "img/d" and path "img/d3", page 3 is selected; a suffix that is
			// not a number throws NumberFormatException.
			int index = Integer.valueOf(path.substring(prefix.length()));
			setCaching(exportImages);
			setPage(index);
			String result = new PageTemplate(readStream(Resources.openResource("tourdetailtpl.html"))).render(engine);
			return result;
		}
		// Paths without the prefix give null instead of a page.
		return null;
	}

	/**
	 * Protected, so a subclass can supply a different resolver for the first place in the chain.
	 */
	protected Resolver createSource(String base, Track raw) {
		return new TourResourceLoader(base, raw);
	}
	
	private String readStream(InputStream is) throws UnsupportedEncodingException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		FileTask.copyStream(is, os);
		// Template bytes are decoded as UTF-8, for which "UTF8" is a Java charset alias.
		return new String(os.toByteArray(), "UTF8");
	}
	
}
