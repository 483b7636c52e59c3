package shared.onyx.web;

/**
 * A user name (the account's e-mail) and password. Fields are kept as given, so either may be
 * null.
 */
public class Credentials {
	private String userName;
	private String password;

	public Credentials() {
	}

	public Credentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * True once a user name is set; the password may still be empty, as after creating an
	 * account.
	 */
	public boolean hasCredentials() {
		return userName != null && userName.length() > 0;
	}
}
