/*
 * Fixed, identity-compared variant tokens; the private constructor means the six lettered
 * constants are the only instances.
 */
package fendelor.apps.common;

public class Variant {

	private Variant() {
	}

	public static final Variant VARIANT_A = new Variant();

	public static final Variant VARIANT_B = new Variant();

	public static final Variant VARIANT_C = new Variant();

	public static final Variant VARIANT_D = new Variant();

	public static final Variant VARIANT_E = new Variant();

	public static final Variant VARIANT_F = new Variant();

	/** The names the code uses for them. */
	public static final Variant GEO_POINT = VARIANT_A;
	/**
	 * The aliases are the same objects, so LOCATION_PICKED == VARIANT_B; VARIANT_F has no alias.
	 */
	public static final Variant LOCATION_PICKED = VARIANT_B;
	public static final Variant POI = VARIANT_C;
	public static final Variant SHOW_LOCATION = VARIANT_D;
	public static final Variant TRACK = VARIANT_E;

}
