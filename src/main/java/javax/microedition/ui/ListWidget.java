/*
 * List screen whose flags are the visualisation's flags ORed with 3, after which the visualisation
 * mode is applied.
 */
package javax.microedition.ui;

import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.VisualisationUtils;

public class ListWidget extends ListScreen {

  public ListWidget(String title, Visualisation visualisation) {
    super(title, VisualisationUtils.getFlagsOf(visualisation) | 3);
    setVisualisationMode(visualisation);
  }

}
