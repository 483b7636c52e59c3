package onyx.microedition.lcdui;

import javax.microedition.ui.ad;

/**
 * Adds nothing to ad. It only gives that class a name in this package.
 */
public class ContentPanel extends ad {

}
