package shared.onyx.style;

/**
 * Several style sources asked in order. A named style comes from the first source that has it;
 * line and fill adjustments are made by every source in turn. Null sources are skipped.
 */
public class StyleChain implements StyleSource {

	private final StyleSource[] sources;

	public StyleChain(StyleSource[] sources) {
		this.sources = sources;
	}

	@Override
	public NamedStyle getStyle(String name) {
		for (StyleSource source : sources) {
			if (source != null) {
				NamedStyle style = source.getStyle(name);
				if (style != null) return style;
			}
		}
		return null;
	}

	@Override
	public boolean applyLineStyle(LineStyle ls) {
		boolean modified = false;
		for (StyleSource source : sources) {
			if (source != null && source.applyLineStyle(ls)) modified = true;
		}
		return modified;
	}

	@Override
	public boolean applyFillStyle(FillStyle fs) {
		boolean modified = false;
		for (StyleSource source : sources) {
			if (source != null && source.applyFillStyle(fs)) modified = true;
		}
		return modified;
	}
}
