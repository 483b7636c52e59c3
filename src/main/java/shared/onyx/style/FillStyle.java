/*
 * Mutable fill colour of a style, printed as hex by toString.
 */
package shared.onyx.style;

import shared.onyx.util.StringUtil;

public class FillStyle {
	public int color;
	@Override
	public String toString() {
		return "#FillStyle("+StringUtil.toHexColor(color)+")";
	}
}
