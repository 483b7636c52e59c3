/*
 * Declares a screen type that adds nothing to BasicScreen and takes all of its behaviour from it.
 */
package app.screens;

import fendelor.ui.screen.BasicScreen;

public class PlainScreen extends BasicScreen {

}
