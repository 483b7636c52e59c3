package onyx.microedition.lcdui;

import javax.microedition.ui.Graphics;

/**
 * Adds nothing to Graphics. It only gives that class a name in this package.
 */
public class ContentPanel extends Graphics {

}
