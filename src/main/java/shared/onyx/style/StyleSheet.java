/*
 * Holds named line and fill styles in a table, loaded from a property file or built with only a
 * "default" entry. The file lists styles as style0.name, style0.line, style0.fill and so on, plus
 * optional sheet-wide LineWidthMultiplier, AlphaLineColor and AlphaFillColor values that
 * applyLineStyle and applyFillStyle later write into the styles passed to them. The static
 * getLineStyle resolves a name against any StyleSource and falls back to "default".
 */
package shared.onyx.style;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import shared.onyx.color.ColorValue;
import shared.onyx.file.FileTask;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.PropertyMap;

public class StyleSheet implements StyleSource {

	public StyleSheet() {
		styles = new Hashtable<String, NamedStyle>();
		// A sheet built this way is writable and holds only "default".
		putStyle("default", defaultLineStyle(), defaultFillStyle());
	}

	/**
	 * The file is read fully into the PropertyMap before any style is built; a file style named
	 * "default" replaces the given defaults, and with both defaults null there is no fallback
	 * unless the file defines one.
	 */
	public StyleSheet(String filename, boolean readOnly, LineStyle defaultLS, FillStyle defaultFS) throws Exception {
		this.readOnly = readOnly;
		final PropertyMap pm = new PropertyMap();
		(new FileTask(filename) {

			@Override
			protected void process(InputStream in, OutputStream out, Object cookie) {
				pm.load(in);
			}

		}).execute3();

		styles = new Hashtable<String, NamedStyle>();
		if ( defaultLS!=null || defaultFS!=null ) {
			putStyle("default", defaultLS, defaultFS);
		}

		loadStyles(pm);
	}

	public StyleSheet(String filename, boolean readOnly) throws Exception {
		this(filename, readOnly, defaultLineStyle(), defaultFillStyle());
	}

	@Override
	public NamedStyle getStyle(String name) {
		return styles.get(name);
	}

	@Override
	public boolean applyLineStyle(LineStyle ls) {
		if (readOnly)
			return false;
		boolean modified = false;
		// -1 means no alpha override; otherwise the alpha is replaced through
		// ColorValue.withAlpha.
		if (alphaLineColor != -1) {
			ls.color = ColorValue.withAlpha(ls.color, 24, alphaLineColor);
			modified = true;
		}
		if (lineWidthMultiplier != 1.0) {
			// Rounds to the nearest integer: width 3 times 1.5 gives 5, and times 1.2 gives 4.
			ls.width = (int) (ls.width * lineWidthMultiplier + 0.5);
			modified = true;
		}
		return modified;
	}

	@Override
	public boolean applyFillStyle(FillStyle fs) {
		if (readOnly) return false;
		boolean modified = false;
		if (alphaFillColor != -1) {
			fs.color = ColorValue.withAlpha(fs.color, 24, alphaFillColor);
			modified = true;
		}
		return modified;
	}

	/**
	 * Falls back to "default" both when the name is unknown and when its style has no line part;
	 * any failure, including null styles, is thrown on unchanged through rethrow, although no
	 * checked exception is declared.
	 */
	public static LineStyle getLineStyle(StyleSource styles, String definition)  {

		try {

			if (styles == null) {
				throw new Exception("getLineStyleThrow: styles==null!");
			}

			LineStyle ls = null;
			NamedStyle ds = styles.getStyle(definition);
			if (ds != null) {
				ls = ds.getLineStyle();
			}
			if (ls == null) {
				ds = styles.getStyle("default");
				if (ds == null) {
					throw new Exception("#No line style defintion for \"" + definition
							+ "\" and no \"default\" style definition either.");
				}
				ls = ds.getLineStyle();
				if (ls == null) {
					throw new Exception("#No drawing style defintion for \"" + definition
							+ "\" and no \"default\" style does not contain a line style either.");
				}
			}

			return ls;

		} catch (Throwable t) {
			throw rethrow(t);
		}

	}
	
	private void loadStyles(PropertyMap props) throws Exception {

		String styleName;
		String info = null;
		int i = 0;
		for(;;) {
			// Indices must run consecutively from 0: the first missing or blank name stops the
			// scan, so style0, style1 and style3 load only the first two.
			styleName = props.getOrEmpty("style"+i+".name");
			if ( styleName==null || styleName.trim().length()==0 ) break;
			info = props.getOrEmpty("style"+i+".line");
			LineStyle ls = parseLineStyle(info);
			info = props.getOrEmpty("style"+i+".fill");
			FillStyle fs = parseFillStyle(info);
			putStyle(styleName, ls, fs);
			i++;
		}

		lineWidthMultiplier = props.getDouble("LineWidthMultiplier",1.0);
		alphaLineColor = props.getInt("AlphaLineColor",-1);
		alphaFillColor = props.getInt("AlphaFillColor",-1);

	}

	/**
	 * A later put under the same name replaces the earlier entry.
	 */
	public void putStyle(String name, final LineStyle ls, final FillStyle fs) {
		styles.put(name, new NamedStyle(){
			@Override
			public FillStyle getFillStyle() { return fs; }
			@Override
			public LineStyle getLineStyle() { return ls; }
		});
	}

	/**
	 * An empty or missing definition gives null; linewidth is required.
	 */
	private static LineStyle parseLineStyle(String definition) throws Exception {
		if ( definition==null || definition.length()==0 ) return null;
		ParsedPropertyMap ppm = new ParsedPropertyMap(definition);
		LineStyle ls = new LineStyle();
		ls.width = ppm.getRequiredInt("linewidth");
		ls.color = ppm.getIntValue("color");
		return ls;
	}

	private static FillStyle parseFillStyle(String definition) throws Exception {
		if ( definition==null || definition.length()==0 ) return null;
		ParsedPropertyMap ppm = new ParsedPropertyMap(definition);
		FillStyle fs = new FillStyle();
		fs.color = ppm.getIntValue("color");
		return fs;
	}

	private static FillStyle defaultFillStyle() {
		FillStyle f = new FillStyle();
		f.color = 0xAA505080;
		return f;
	}

	private static LineStyle defaultLineStyle() {
		LineStyle l = new LineStyle();
		l.color = 0xDDFF0000;
		l.width = 3;
		return l;
	}

	// Rethrows the given throwable unchanged, checked exceptions included.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private Hashtable<String, NamedStyle> styles;

	private boolean readOnly;
	private double lineWidthMultiplier = 1.0;
	private int alphaLineColor = -1;
	private int alphaFillColor = -1;

}
