package shared.onyx.parse;

/**
 * A rectangle read from drawing data: the left/top corner x, y and the right/bottom values in
 * width and height (the drawing calls pass them on as the far edges).
 */
public class Bounds {
	public float x;
	public float y;
	public float width;
	public float height;

	public Bounds() {
	}

	public Bounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
