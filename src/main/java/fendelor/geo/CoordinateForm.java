/*
 * Collapsible form group that lets the user type a coordinate in one of several text formats and
 * reads it back as a Coordinate. attach builds the fields in the default format. Picking another
 * format in the choice field reaches itemStateChanged, which rebuilds the fields with the current
 * value converted and refreshes the degree previews in the labels. insertChildren and refresh read
 * the fields through readPosition, which picks the UTM, Swiss grid, MGRS or degree parser by the
 * selected format. The field objects, the format they show and the last read result are shared
 * state, and the fields exist only after attach has run.
 */
package fendelor.geo;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.ui.DisplayManager;

/**
 * Formular fuer die Eingabe einer Koordinate. Es ist immer mindestens ein Feld vorhanden, das Koordinatenformat zu
 * waehlen.
 * 
 * Formate: 1, 2, 3, 4 und 8 Grad-Darstellungen, 5 UTM, 6 Swiss Grid, 7 MGRS.
 */
public class CoordinateForm extends CollapsibleGroup implements ItemStateListener {

	/**
	 * Last coordinate read by insertChildren; it is null until a read succeeds, and once set
	 * refresh returns it without reading the fields again.
	 */
	private Coordinate					result		= null;
	/**
	 * Coordinate passed in; readPosition copies it as the base for reading, and rebuildFields uses
	 * it as the preset when the current fields cannot be read.
	 */
	private Coordinate					location	= null;
	private ChoiceGroup							formatField	= null;
	/**
	 * Created only in the UTM layout; readPosition takes the zone number from it for format 5.
	 */
	private ChoiceGroup							zoneField	= null;
	/**
	 * In the MGRS layout this field alone holds the whole coordinate text.
	 */
	private TextField							northField	= null;
	private TextField							eastField	= null;
	private int							spare		= 0;
	/**
	 * Format the fields currently show; rebuildFields reads the old values in this format before
	 * switching to the new one.
	 */
	private int							format		= 1;

	/**
	 * Starts with no children; the fields are built when attach runs.
	 */
	public CoordinateForm(Coordinate location) {
		super(StringTable.coordinateTitle, new Item[0]);
		this.location = location;
	}

	/**
	 * Reads the fields only on a call that finds no result yet. For format 1, if the fields still
	 * show exactly the DMS text of the given location, that location object itself is returned
	 * instead of the freshly read copy; every other case, including failures, returns the read
	 * result, which may be null.
	 */
	public Coordinate refresh() {
		if (this.result == null) {
			// Feldwerte einlesen
			insertChildren();

			// Before attach, or without a location, there is nothing to compare against, so the
			// read result is returned as is.
			if ((this.location == null) || (this.northField == null) || (this.eastField == null)) return this.result;
			try {
				int selectedFormat = removeChildren();
				if (1 == selectedFormat) {
					String[] up = formatFields(this.location, selectedFormat);
					// Felder unveraendert: uebergebene Koordinate zurueckgeben
					if (up[0].equals(this.fieldText(this.northField)) && up[1].equals(this.fieldText(this.eastField))) return this.location;
				}
				else {
					return this.result;
				}
			}
			catch (Exception noMatter) {
				return this.result;
			}
		}
		return this.result;
	}

	/**
	 * Returns the selected format number, which is the choice index plus one, e.g. index 4 gives 5
	 * (UTM); it gives 1 when the choice field does not exist yet or has no selection.
	 */
	private int removeChildren() {
		if (this.formatField == null) return 1;
		int id = this.formatField.getSelectedIndex();
		if (id >= 0) return id + 1; // Formate beginnen bei 1
		return 1;
	}

	/**
	 * Under device flag 32 commas become points, e.g. "47,5" is read as "47.5".
	 */
	private String fieldText(TextField text) {
		if (DeviceInfo.getInstance().hasFlag(32)) return text.getString().replace(',', '.');
		return text.getString();
	}

	/**
	 * Entfernt bei entsprechender Geraeteeinstellung den Dezimalpunkt; beim Lesen wird er wieder eingefuegt.
	 */
	private String decorate(String text) {
		// Only texts longer than three characters lose their first point, e.g. "47.1234" shows as
		// "471234", and only where parseCoordinate puts it back at its fixed digit position.
		if ((text != null) && DeviceInfo.getInstance().hasFlag(32) && (text.length() > 3)) {
			int pos = text.indexOf('.');
			int fmt = this.removeChildren();
			// The digit count before the point matches where parseCoordinate inserts it when none
			// is present: 4 for format 2, 6 for format 4, otherwise 2, plus one for a leading
			// minus. For example "-47.1234" in format 3 becomes "-471234", while "14707.5" in
			// format 2 has its point at 5, not 4, and is left unchanged.
			int digits = (fmt == 2) ? 4 : ((fmt == 4) ? 6 : 2);
			if (text.charAt(0) == '-') digits++;
			if (pos == digits) return text.substring(0, pos) + text.substring(pos + 1);
		}
		return text;
	}

	/**
	 * Bei Veraenderung der Formate muessen neue Eingabe Felder geschaffen werden.
	 */
	@Override
	public void itemStateChanged(Item item) {

		// Format geaendert
		if (item == this.formatField) {
			int selectedFormat = this.removeChildren();
			// Rebuilding replaces both text fields, so the two recursive calls below refresh the
			// labels of the new fields from their new text.
			this.rebuildFields(selectedFormat);
			// Werte im neuen Format anzeigen
			this.itemStateChanged(this.northField);
			this.itemStateChanged(this.eastField);
		}
		else if (item == this.northField) {
			String val = null;
			try {
				int selectedFormat = this.removeChildren();
				// Grid formats 5, 6 and 7 keep their fixed labels; only degree formats get a
				// converted preview.
				if ((selectedFormat == 5) || (selectedFormat == 6) || (selectedFormat == 7)) return;
				val = this.fieldText(this.northField);
				double degVal = parseCoordinate(val, selectedFormat);
				this.northField.setLabel(StringTable.latitudeLabel + " " + Coordinate.format(degVal, selectedFormat));
			}
			catch (Exception e) {
				// Any parse failure, such as empty or too short text, is logged and the label
				// falls back to the plain name.
				Logger.logError("Latitude: setLabel" + e + " val=" + val);
				try {
					this.northField.setLabel(StringTable.latitudeLabel);
				}
				catch (Exception x) {
				}
				;
			}
		}
		else if (item == this.eastField) {
			try {
				int selectedFormat = this.removeChildren();
				if ((selectedFormat == 5) || (selectedFormat == 6) || (selectedFormat == 7)) return;
				double degVal = parseCoordinate(this.fieldText(this.eastField), selectedFormat);
				this.eastField.setLabel(StringTable.longitudeLabel + " " + Coordinate.format(degVal, selectedFormat));
			}
			catch (Exception e) {
				Logger.logError("Longitude: setLabel" + e);
				try {
					this.eastField.setLabel(StringTable.longitudeLabel);
				}
				catch (Exception x) {
				}
				;
			}
		}
	}

	/**
	 * Replaces all children with the field set for textFormat and carries the current value
	 * across. The fields are read in the old format held in this.format, location is the fallback,
	 * and the value is written as text in the new format.
	 */
	private void rebuildFields(int textFormat) {

		String val1 = "";
		String val2 = "";

		Coordinate presetValue = null;
		StringBuffer sb = new StringBuffer();
		// Aktuelle Feldwerte im bisherigen Format lesen
		presetValue = this.readPosition(this.format, sb);
		if (presetValue == null) presetValue = this.location;
		int i = 0;
		if (presetValue != null) {
			try {
				// A conversion failure, e.g. formatCoordinate rejecting a format it does not
				// handle, leaves both texts empty.
				String[] pval = formatFields(presetValue, textFormat);
				val1 = pval[0];
				val2 = pval[1];
			}
			catch (Exception e) {
				Logger.logErrorWithCause("Prozessing presetValue", e);
			}
		}

		// The map's bottom point serves only to preselect the UTM zone below; the text fields stay
		// empty in this case.
		if (presetValue == null) {
			try {
				presetValue = AppContext.getApp().getMapController().getBottomPoint();
			}
			catch (Exception e) {
				Logger.logErrorWithCause("Position von Karte holen fehlgeschlagen!", e);
			}
		}

		// The old fields must be read before this point, because clear drops them and new field
		// objects take their place.
		this.clear();

		// The choice index is the format minus one, the inverse of removeChildren.
		this.formatField = new ChoiceGroup("Format", 4, Coordinate.compactFormats, null);
		this.formatField.setSelectedIndex(textFormat - 1, true);
		this.addChild(this.formatField);

		if (textFormat == 5) {
			// UTM
			this.northField = new TextField("N", this.decorate(val1), 13, 12290);
			this.eastField = new TextField("E", this.decorate(val2), 13, 12290);
			this.northField.setLayout(2048);
			this.eastField.setLayout(2048);
			this.addChild(this.northField);
			this.addChild(this.eastField);
			// Zone
			String[] zones = new String[60];
			for (i = 0; i < zones.length; i++) {
				zones[i] = "" + (i + 1);
			}
			this.zoneField = new ChoiceGroup("Zone", 4, zones, null);
			this.zoneField.setLayout(2048);
			if (presetValue != null) {
				int zone = UtmFormatter.zoneNumber(presetValue.getLongitude());
				this.zoneField.setSelectedIndex(zone - 1, true);
			}
			this.addChild(this.zoneField);

		}
		else if (textFormat == 6) {
			// Swiss Grid
			this.northField = new TextField("N", this.decorate(val1), 13, 12290);
			this.eastField = new TextField("E", this.decorate(val2), 13, 12290);
			this.northField.setLayout(2048);
			this.eastField.setLayout(2048);
			this.addChild(this.northField);
			this.addChild(this.eastField);

		}
		else if (textFormat == 7) {
			// MGRS: nur ein Eingabefeld wird angezeigt
			this.northField = new TextField("Coord (MGRS).", this.decorate(val1), 20, 1);
			// The east field is built but not added to the group. Its text "-" is one character
			// long, so decorate leaves it unchanged and readPosition's check that both fields are
			// non-empty still passes.
			this.eastField = new TextField("E", this.decorate("-"), 20, 1);
			this.northField.setLayout(2048);
			this.eastField.setLayout(2048);
			this.addChild(this.northField);
		}
		else {
			String unit1 = "";
			String unit2 = "";
			// Previews need both texts to be longer than one character; empty texts, as when no
			// preset exists, would make parseCoordinate fail on its first character.
			if ((val1 != null) && (val2 != null) && (val1.length() > 1) && (val2.length() > 1)) {
				double degVal1 = parseCoordinate(val1, textFormat);
				double degVal2 = parseCoordinate(val2, textFormat);
				unit1 = " " + Coordinate.format(degVal1, textFormat);
				unit2 = " " + Coordinate.format(degVal2, textFormat);
			}
			this.northField = new TextField(StringTable.latitudeLabel + unit1, this.decorate(val1), 13, 12290);
			this.eastField = new TextField(StringTable.longitudeLabel + unit2, this.decorate(val2), 13, 12290);
			this.northField.setLayout(2048);

			this.eastField.setLayout(2048);
			this.addChild(this.northField);
			this.addChild(this.eastField);

		}

		// Set only after the new fields exist, so the next rebuild reads them in the format they
		// actually show.
		this.format = textFormat;
		if (this.northField != null) {
			this.northField.getView().requestFocus();
		}
	}

	/**
	 * Felder im eingestellten Standardformat aufbauen.
	 */
	@Override
	public void attach(Form parent) {
		// Fields are built only here, after the parent attach; until then readPosition and refresh
		// find no fields and give null.
		super.attach(parent);
		this.rebuildFields(Coordinate.defaultFormat);
	}

	/**
	 * Parse decimals-String
	 */
	private static double parseCoordinate(String val, int selectedFormat) {

		// . and , handling
		double degVal = 0;
		// Commas count as decimal points. An empty or blank text throws at charAt(0), and the
		// callers catch it. Formats other than 1, 2, 3, 4 and 8 fall through the switch and give
		// 0.
		String decItem = val.trim().replace(',', '.');
		int pointPos = decItem.indexOf('.');
		int len = decItem.length();
		boolean hasVorzeichen = decItem.charAt(0) == '-';
		switch (selectedFormat) {

			// Dezimalgrad
			case 3:
			case 8: {
				// Without a point, one is inserted after two degree digits, or three with a minus,
				// so "47123" parses as 47.123 and "-47123" as -47.123.
				if (pointPos < 0) {
					// kein Dezimaltrenner vorhanden: einfuegen
					if (hasVorzeichen) pointPos = 3; // "-Dezimal"
					else pointPos = 2;
					StringBuffer sb = new StringBuffer(decItem);
					sb.insert(pointPos, '.');
					decItem = sb.toString();
				}
				// 90 90.99 180 180.99
				degVal = Double.valueOf(decItem).doubleValue();
			}
				break;
			// Grad, Minuten, Sekunden ohne Dezimaltrenner
			case 1: {
				if (pointPos >= 0) throw new IllegalArgumentException(StringTable.noDecimalPointAllowed);
				// Format 1 packs the degrees with two minute digits and two second digits, so it
				// needs at least five characters, or six with a sign. Example: "473015" gives 47 +
				// 30/60 + 15/3600 = 47.504166...
				if ((len < 5 && !hasVorzeichen) || (len < 6 && hasVorzeichen)) throw new IllegalArgumentException(StringTable.dmsTooShort);
				String secTxt = decItem.substring(len - 2);
				String minTxt = decItem.substring(len - 4, len - 2);
				double deg = hasVorzeichen ? Double.valueOf(decItem.substring(1, len - 4)).doubleValue()
						: Double.valueOf(decItem.substring(0, len - 4)).doubleValue();
				degVal = deg + Double.valueOf(minTxt).doubleValue() / 60 + Double.valueOf(secTxt).doubleValue() / 3600;
				// The degrees are parsed without the minus, so the sign is applied to the whole
				// sum rather than to the degrees alone.
				if (hasVorzeichen) degVal *= -1;
			}
				break;
			// Grad, Dezimalminuten
			case 2: {
				if ((len < 5 && !hasVorzeichen) || (len < 6 && hasVorzeichen)) throw new IllegalArgumentException(StringTable.degMinTooShort);
				// Without a point, one is inserted after four digits (five with a minus), leaving
				// two whole-minute digits before it: "47075" becomes "4707.5", that is 47 + 7.5/60
				// = 47.125. A point already present is used where it stands, so "14707.5" gives
				// 147 degrees and 7.5 minutes.
				if ((pointPos < 0)) {
					// kein Dezimaltrenner vorhanden: einfuegen
					if (hasVorzeichen) pointPos = 5;
					else pointPos = 4;
					StringBuffer sb = new StringBuffer(decItem);
					sb.insert(pointPos, '.');
					decItem = sb.toString();
				}
				String minTxt = decItem.substring(pointPos - 2);
				double deg = hasVorzeichen ? Double.valueOf(decItem.substring(1, pointPos - 2)).doubleValue()
						: Double.valueOf(decItem.substring(0, pointPos - 2)).doubleValue();
				degVal = deg + Double.valueOf(minTxt).doubleValue() / 60;
				if (hasVorzeichen) degVal *= -1;
			}
				break;
			// Grad, Minuten, Dezimalsekunden
			case 4: {
				// Format 4 needs degrees, two minute digits and two whole-second digits. Without a
				// point, one is inserted after six digits (seven with a minus), so "4707302"
				// becomes "470730.2", i.e. 47 + 7/60 + 30.2/3600 ≈ 47.125056.
				if ((len < 7 && !hasVorzeichen) || (len < 8 && hasVorzeichen)) throw new IllegalArgumentException(StringTable.dmsDecimalTooShort);
				if ((pointPos < 0)) {
					// kein Dezimaltrenner vorhanden: einfuegen
					if (hasVorzeichen) pointPos = 7;
					else pointPos = 6;
					StringBuffer sb = new StringBuffer(decItem);
					sb.insert(pointPos, '.');
					decItem = sb.toString();
				}
				String secTxt = decItem.substring(pointPos - 2);
				String minTxt = decItem.substring(pointPos - 4, pointPos - 2);
				double deg = hasVorzeichen ? Double.valueOf(decItem.substring(1, pointPos - 4)).doubleValue()
						: Double.valueOf(decItem.substring(0, pointPos - 4)).doubleValue();
				degVal = deg + Double.valueOf(minTxt).doubleValue() / 60 + Double.valueOf(secTxt).doubleValue() / 3600;
				if (hasVorzeichen) degVal *= -1;
			}
				break;
		}
		return degVal;
	}

	/**
	 * Pads to two digits, e.g. 7 gives "07"; values of 100 or more produce three digits.
	 */
	private static void appendTwoDigits(int dbl, StringBuffer sb) {
		if (dbl < 10) sb.append("0");
		sb.append(String.valueOf(dbl));
	}

	/**
	 * Rounds half up to style decimal places by scaling with 10^style, adding 0.5 and truncating
	 * through long, so roundTo(7.49996, 4) gives 7.5. Every caller here passes a non-negative
	 * value, for which truncation equals flooring.
	 */
	private static double roundTo(double dbl, int style) {
		double factor = 1.0;
		for (int i = 0; i < style; i++)
			factor *= 10;
		return ((long) (dbl * factor + .5)) / factor;
	}

	private static void appendRounded(double dbl, int roundStyle, StringBuffer sb) {
		dbl = roundTo(dbl, roundStyle);
		// The leading zero is decided after rounding, so 9.99996 rounded to four places becomes
		// 10.0 and gets none.
		if (dbl < 10) sb.append("0");
		sb.append(String.valueOf(dbl));
	}

	/**
	 * Returns the north text in [0] and the east text in [1]. For UTM and Swiss grid, index 1 of
	 * the converter result becomes the north text, and both values are cut to whole units. MGRS
	 * fills only [0] and leaves [1] empty.
	 */
	private static String[] formatFields(Coordinate position, int outFormat) {
		String[] up = new String[2];
		if (outFormat == 5) {
			double[] utm = UtmFormatter.toUtm(position.getLatitude(), position.getLongitude());
			up[0] = String.valueOf((int) utm[1]);
			up[1] = String.valueOf((int) utm[0]);
		}
		else if (outFormat == 6) {
			double[] coord = SwissGridConverter.wgsToGrid(position.getLatitude(), position.getLongitude());
			up[0] = String.valueOf((int) coord[1]);
			up[1] = String.valueOf((int) coord[0]);
		}
		else if (outFormat == 7) {
			up[0] = UtmFormatter.formatMgrs(position.getLatitude(), position.getLongitude(), true, ' ');
			up[1] = "";
		}
		else {
			up[0] = formatCoordinate(position.getLatitude(), outFormat);
			up[1] = formatCoordinate(position.getLongitude(), outFormat);
		}
		return up;
	}

	/**
	 * Koordinate konvertieren.
	 * 
	 * @param val
	 *                Wert in Grad
	 * @param out
	 *                out-format
	 * @return Text im Eingabeformat
	 */
	private static String formatCoordinate(double val, int out) {

		StringBuffer sb = new StringBuffer();
		// Formats the magnitude and prefixes "-" at the end, so every part is built from a
		// non-negative value.
		boolean hasVorzeichen = val < 0;
		if (hasVorzeichen) {
			val *= -1;
		}

		switch (out) {
			case 1:
				// Minutes and seconds are truncated, not rounded: 47.125 gives 47, 7 and 30,
				// written "470730", which format 1 of parseCoordinate reads back.
				int deg = (int) val;
				int minute = (int) ((val - deg) * 60);
				int second = (int) (((val - deg) * 60 - minute) * 60);
				sb.append(String.valueOf(deg));
				appendTwoDigits(minute, sb);
				appendTwoDigits(second, sb);
				break;
			case 2:
				// Example: 47.125 gives "47" followed by "07.5", i.e. "4707.5", with the point
				// where parseCoordinate expects it.
				deg = (int) val;
				sb.append(String.valueOf(deg));
				double min = (val - deg) * 60;
				appendRounded(min, 4, sb);
				break;
			case 3: // 88.8888
				double d = roundTo(val, 4);
				sb.append(String.valueOf(d));
				break;
			case 4:
				deg = (int) val;
				minute = (int) ((val - deg) * 60);
				sb.append(String.valueOf(deg));
				appendTwoDigits(minute, sb);
				// Seconds keep two rounded decimals and are padded the same way, e.g. 30.2 gives
				// "30.2" and 5.25 gives "05.25".
				appendRounded((((val - deg) * 60 - minute) * 60), 2, sb);
				break;
			case 8:
				d = roundTo(val, 6);
				sb.append(String.valueOf(d));
				break;
			default:
				// Grid formats 5, 6 and 7 end here; rebuildFields catches the exception.
				throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + out);
		}

		if (hasVorzeichen) {
			sb.insert(0, "-");
		}
		return sb.toString();
	}

	/**
	 * Feldwerte als Koordinate lesen.
	 */
	private Coordinate readPosition(int selectedFormat, StringBuffer errMessages) {
		// Only latitude and longitude are set below; everything else comes from location when one
		// exists, otherwise from this default.
		Coordinate pPoint = new Coordinate(0, 0, -1);
		// Kopieren
		if (this.location != null) pPoint.copyFrom(this.location);
		// Each failure appends a message to errMessages when one is given and returns null, so
		// null always means the fields could not be read.
		if ((this.northField == null) || (this.northField.getString().length() == 0)) {
			if (errMessages != null) errMessages.append(StringTable.coordinateMissing);
			return null;
		}
		if ((this.eastField == null) || (this.eastField.getString().length() == 0)) {
			if (errMessages != null) errMessages.append(StringTable.coordinateMissing);
			return null;
		}

		if (selectedFormat == 5) {
			try {
				double n = Float.valueOf(this.fieldText(this.northField)).floatValue();
				// The UTM north and east texts are parsed as float and passed east first, with the
				// zone number taken as choice index plus one.
				double[] latlon = UtmFormatter.fromUtm(Float.valueOf(this.fieldText(this.eastField)).floatValue(), n, this.zoneField.getSelectedIndex() + 1);
				pPoint.setLatitude(latlon[0]);
				pPoint.setLongitude(latlon[1]);
			}
			catch (Exception e2) {
				if (errMessages != null) errMessages.append(StringTable.conversionFailed + "\n" + e2.getMessage());
				return null;
			}
		}
		else if (selectedFormat == 6) {
			try {
				// Swiss grid reads the raw field text and parses it with Float.valueOf as typed.
				double n = Float.valueOf(this.northField.getString()).floatValue();
				double[] latlon = SwissGridConverter.gridToWgs(Float.valueOf(this.eastField.getString()).floatValue(), n);
				pPoint.setLatitude(latlon[0]);
				pPoint.setLongitude(latlon[1]);
			}
			catch (Exception e2) {
				if (errMessages != null) errMessages.append(StringTable.conversionFailed + "\n" + e2.getMessage());
				return null;
			}
		}
		else if (selectedFormat == 7) {
			try {
				// MGRS reads only the north field; the hidden east field's "-" plays no part.
				double[] latlon = UtmFormatter.parseMgrs(this.northField.getString());
				pPoint.setLatitude(latlon[0]);
				pPoint.setLongitude(latlon[1]);
			}
			catch (Exception e2) {
				if (errMessages != null) errMessages.append(StringTable.conversionFailed + "\n" + e2.getMessage());
				return null;
			}
		}
		else {
			// Default: Decimal etc.
			try {
				double lat = parseCoordinate(this.fieldText(this.northField), selectedFormat);
				pPoint.setLatitude(lat);
			}
			catch (Exception e2) {
				if (errMessages != null) {
					errMessages.append(StringUtil.fillPlaceholders(StringTable.invalidLatitude, new String[] { this.fieldText(this.northField) }) + "\n" + e2.getMessage());
				}
				return null;
			}
			try {
				// The longitude text goes straight to parseCoordinate, which itself turns commas
				// into points.
				double lon2 = parseCoordinate(this.eastField.getString(), selectedFormat);
				pPoint.setLongitude(lon2);
			}
			catch (Exception e23) {
				if (errMessages != null) {
					errMessages.append(StringUtil.fillPlaceholders(StringTable.invalidLongitude, new String[] { this.eastField.getString() }) + "\n" + e23.getMessage());
				}
				return null;
			}
		}
		return pPoint;
	}

	/**
	 * Reads the fields in the selected format into result. On failure it logs the collected
	 * messages as a hint, leaves result null and returns false; otherwise it returns
	 * isValid(result). Result stays set even when isValid rejects it, and refresh then returns
	 * that value.
	 */
	public boolean insertChildren() {
		StringBuffer sb = new StringBuffer();
		this.result = this.readPosition(this.removeChildren(), sb);
		if (this.result == null) {
			Logger.logHint(sb.toString());
			return false;
		}
		if (this.isValid(this.result)) return true;
		return false;
	}

	/**
	 * Only fields that exist are toggled, so this affects nothing before attach.
	 */
	public void setEditable(boolean editable) {
		if (this.formatField != null) {
			this.formatField.setEnabled(editable);
		}
		if (this.northField != null) {
			this.northField.setEnabled(editable);
		}
		if (this.eastField != null) {
			this.eastField.setEnabled(editable);
		}
	}

	/**
	 * In Unterklasse zu prufen
	 * 
	 * @param coordinate
	 * @return true, wenn die Koordinate gueltig ist
	 */
	protected boolean isValid(Coordinate coordinate) {
		// The base class accepts every coordinate; subclasses override this to reject some.
		return true;
	}
}
