/*
 * Mutable stroke width and colour of a style; toString shows both.
 */
package shared.onyx.style;

import shared.onyx.util.StringUtil;

public class LineStyle {
	public int width;
	public int color;
	@Override
	public String toString() {
		return "#LineStyle("+StringUtil.toHexColor(color)+", "+width+")";
	}
}
