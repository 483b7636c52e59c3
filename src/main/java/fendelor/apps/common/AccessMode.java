/*
 * Fixed access modes that only carry an allowed flag: two allow and two deny, and each constant is
 * its own object, so == tells them apart.
 */
package fendelor.apps.common;

public class AccessMode {

	public static final AccessMode ALLOWED = new AccessMode(true);
	public static final AccessMode DENIED = new AccessMode(false);
	public static final AccessMode DENIED_ALT = new AccessMode(false);
	public static final AccessMode ALLOWED_ALT = new AccessMode(true);

	private boolean allowed;

	private AccessMode(boolean allowed) {
		this.allowed = allowed;
	}

	public boolean isAllowed() {
		return allowed;
	}
}
