/*
 * Looks up styles by name and adjusts given line and fill styles.
 */
package shared.onyx.style;

public interface StyleSource {
	public NamedStyle getStyle(String name);
	public boolean applyLineStyle(LineStyle ls);
	public boolean applyFillStyle(FillStyle fs);
}
