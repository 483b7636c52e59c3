package shared.onyx.geom;

/**
 * Holder of the geometry types the drawing code names as Geometry.X.
 */
public final class Geometry {

	private Geometry() {
	}

	/**
	 * The rectangle of shared.onyx.parse.Bounds under the name the path canvas uses.
	 */
	public static class Bounds extends shared.onyx.parse.Bounds {
		public Bounds() {
		}

		public Bounds(float x, float y, float width, float height) {
			super(x, y, width, height);
		}
	}
}
