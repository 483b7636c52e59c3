/*
 * Builds fixed version, product and build strings for display and export, and picks the edition
 * label by whether LicenseManager reports ready. showAboutDialog joins a fixed notice with
 * getVersionInfo into one message dialog.
 */
package fendelor.store;

import java.util.Date;

import shared.onyx.util.DateUtils;

import fendelor.license.LicenseManager;
import fendelor.ui.Dialogs;

public class AppInfo {
	public static String getVersionInfo() {
		StringBuffer s= new StringBuffer();
		String en= "expiration date: "+expirationDate;
		LicenseManager.getInstance().isReady();
		s.append("version: ").
			append("3.5.0").
			append(" (").
			append(LicenseManager.getInstance().isReady() ? "ape@map Pro" : "Standard Version").
			append(")\n").
			append("language: ").
			append("German").
			append("\n").
			append("build time: ").
			append("26.03.2019");
		return s.toString();
	}

	public static String getProductName() {
		StringBuffer s= new StringBuffer();
		s.append("ape@map ").
			append(LicenseManager.getInstance().isReady() ? "Pro" : "SV").
			append(" ").
			append("3.5.0");
		return s.toString();
	}

	public static Date expirationDate= DateUtils.buildDate(2029, 5, 30, 23, 59, 0, 0);

	/**
	 * Every key=value pair is followed by the separator, the last one too, so with "&" the result
	 * ends in "&".
	 */
	public static String buildPropertyString(String separator) {
		return new StringBuffer().
				append("apemap_version=").
				append("3.5.0").
				append(separator).
				append("apemap_language=").
				append("German").
				append(separator).
				append("apemap_build_time=").
				append("26.03.2019").
				append(separator).toString();
	}

	public static void showAboutDialog() {
		Dialogs.showMessage("ape@map Info", 
				"(c) Example Software, all rights reserved\n\n"+
				"This software contains the OpenScienceMap library and map data of OpenStreetMap."+
				"\n"+
				getVersionInfo());
	}
}
