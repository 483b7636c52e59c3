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
}
