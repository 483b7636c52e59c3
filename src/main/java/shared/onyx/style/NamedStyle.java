/*
 * Pairs a line and a fill style; StyleSheet may store null for either.
 */
package shared.onyx.style;

public interface NamedStyle {
	public LineStyle getLineStyle();
	public FillStyle getFillStyle();
}
