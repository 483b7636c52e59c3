package fendelor.apps.common;

import shared.onyx.menu.MenuContainer;

/**
 * Five menu containers, obtained from AppHost.getColors.
 */
public interface ThemeSet {
	MenuContainer getImageA();

	MenuContainer getImageB();

	MenuContainer getImageC();

	MenuContainer getImageD();

	MenuContainer getImageE();

	/**
	 * The main menu: plug-ins add their entries and bind listeners to the entries of its commands.
	 */
	MenuContainer getMenu();
}
