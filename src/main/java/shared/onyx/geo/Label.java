/*
 * Mutable holder for a label's text, which starts as an empty string.
 */
package shared.onyx.geo;

public class Label {
	
	private String text = "";

	public void setText(String text2) {
		text=text2;
	}
	
	public String getText() {
		return text;
	}
}
