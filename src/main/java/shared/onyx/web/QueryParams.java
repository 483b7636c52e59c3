package shared.onyx.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Parameters a RestClient request sends in the query string of its URL, URL-encoded as UTF-8 in
 * the order added. A null value is sent empty.
 */
public class QueryParams {
	private StringBuffer query = new StringBuffer();

	public QueryParams addParam(String name, String value) {
		if (query.length() > 0) query.append('&');
		query.append(encode(name)).append('=').append(encode(value));
		return this;
	}

	/**
	 * Adds the user name as "email" and the password as "password".
	 */
	public QueryParams addCredentials(Credentials credentials) {
		return addParam("email", credentials.getUserName()).addParam("password", credentials.getPassword());
	}

	/**
	 * Appends the parameters to url, after '?' or, if url already has a query, after '&'.
	 */
	public String appendTo(String url) {
		if (query.length() == 0) return url;
		return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	@Override
	public String toString() {
		return query.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
