/*
 * Holds a user name and password and stores them as a two-element string array under the property
 * key prop.logindata.
 */
package fendelor.sync;

import shared.onyx.util.StringUtil;

import fendelor.store.PropertyManager;

public class LoginData {
		private String user;
		private String password;

		public LoginData(String user, String password) {
				this.user = user;
				this.password = password;
		}

		public String getUser() {
				return user;
		}

		public String getPassword() {
				return password;
		}

		/**
		 * Valid only when both fields are non-empty.
		 */
		public boolean isValid() {
				if (StringUtil.isEmptyOrNull(getUser())) {
						return false;
				} else if (StringUtil.isEmptyOrNull(getPassword())) {
						return false;
				} else {
						return true;
				}
		}

		public static LoginData load() {
				String[] data = PropertyManager.getInstance().getValues(
						"prop.logindata");
				// Returns null when nothing is stored or fewer than two values exist; extra values
				// are ignored.
				if (data != null && data.length >= 2) {
						return new LoginData(data[0], data[1]);
				} else {
						return null;
				}
		}

		public static void save(LoginData data) {
				PropertyManager.getInstance().setValues("prop.logindata",
						new String[] { data.user, data.password });
		}

}
