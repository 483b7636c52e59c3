/*
 * Converts between track names and readable details for the TextLookup interface. The segment from
 * the first '#' up to the last '.' is stripped by translate, and lookupKey renders it as labelled
 * fields. translateOrDefault grafts that segment from one string onto another name.
 */
package fendelor.navigation3;

import shared.onyx.lang.StringTable;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.Logger;
import fendelor.ui.TextLookup;

public class TrackDetailResolver implements TextLookup {

	public TrackDetailResolver() {}

	@Override
	public String translate(String key) {
		if (key == null) {
			return "";
		}else {
			int posStart = key.indexOf('#');
			int posEnd = key.lastIndexOf('.');
			if (posStart != -1 && posEnd != -1) {
				return key.substring(0, posStart) + key.substring(posEnd);
			}
			String value = key;
			return value;
		}
	}

	@Override
	public String lookupKey(String value) {
		if (value == null) {
			return "";
		}else {
			try {
				int posStart = value.indexOf('#');
				int posEnd = value.lastIndexOf('.');
				
				if (posStart != -1 && posEnd != -1) {
					StringBuffer buffer = new StringBuffer();
					// The segment is split at '#', and up to three tokens are appended, each after
					// a StringTable label and ':', separated by spaces. A '.' before the first '#'
					// makes substring throw, which is logged and yields "".
					DelimitedTokenizer tokenizer = new DelimitedTokenizer(value.substring(posStart, posEnd), "#");
					if (tokenizer.hasMoreTokens()) {
						buffer.append(StringTable.oa);
						buffer.append(":");
						buffer.append(tokenizer.next());
					} 
					if (tokenizer.hasMoreTokens()) {
						buffer.append(" ");
						buffer.append(StringTable.nW);
						buffer.append(":");
						buffer.append(tokenizer.next());
					}
					if (tokenizer.hasMoreTokens()) {
						buffer.append(" ");
						buffer.append(StringTable.nY);
						buffer.append(":");
						buffer.append(tokenizer.next());
					}
					return buffer.toString();
				}
			}catch (Exception e) {
				Logger.logErrorWithCause("TrackDetailView.getDetail()" + value, e);
			}
			return "";
		}
	}

	@Override
	public String translateOrDefault(String key, String defaultValue) {
		// Joins key up to its last '.' with defaultValue from its first '#', e.g. "walk.trk" and
		// "x#12#300" give "walk#12#300". Otherwise it returns key.
		int posStart = key.lastIndexOf('.');
		int posEnd = defaultValue.indexOf('#');
		if (posStart != -1 && posEnd != -1) {
			return key.substring(0, posStart) + defaultValue.substring(posEnd);
		}
		return key;
	}
}
