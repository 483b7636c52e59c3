/*
 * Holds one navigation point of interest and shows it as a panel form on the main canvas with a
 * large category icon and a distance line. show must run before updateDistance has any effect,
 * because the distance item is created there, and hide does nothing before show.
 */
package fendelor.navigation.poi;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.StringItem;

import onyx.resource.Resources;
import shared.onyx.microedition.lcdui.RowCell;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.nav.NavSource;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.LayoutParams;

import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public class NavPoiMarker {

  private NavSource poi;
  private Form infoForm;
  private StringItem distanceItem;

  public NavSource getPoi() {
    return poi;
  }

  public NavPoiMarker(NavSource poi) {
    this.poi = poi;
  }

  public void updateDistance(double dist) {
    if (distanceItem != null) {
      distanceItem.setText(formatDistance(dist));
    }
  }

  // rounds to the nearest 10 metres
  private static String formatDistance(double dist) {
    // Adding 0.5 before the int cast rounds halves up for positive distances: 123.4 gives 12.84,
    // cast to 12, shown as 120m, while 125 gives 13 and 130m.
    int rounded = (int)((dist / 10) + 0.5);
    return (rounded*10) +"m";
  }

  public void show() {
    infoForm = new Form("Info");
    // The icon is three times the platform icon size and sits in a two-cell row beside an empty
    // text item.
    int iconSize = Resources.getIconSize() * 3;
    ImageSpec sp = new ImageSpec(iconSize, iconSize, ImageSpec.BoxMode.NoBoxCenter);
    Image bm = IconLoader.loadIconStyled(sp, Background.WHITE_SMALL_2, poi.getPoint().getCategory());
    IconLabelItem p1 = new IconLabelItem(null, bm, 0, "");
    StringItem p2 = new StringItem(null, "");
    p2.scaleTextSize(1f);
    ButtonRow c2 = new ButtonRow(new RowCell[] { new RowCell(p1, 30), new RowCell(p2, 60) });

    c2.accept(infoForm);

    distanceItem = new StringItem(null, "");
    infoForm.append(distanceItem);
    infoForm.showAsPanel(DisplayManager.getInstance().canvas, 10, new LayoutParams(LayoutParams.Alignment.ShiftFromTop).setEnabled(true));
  }


  public void hide() {
    if (infoForm != null) {
      infoForm.hidePanel();
    }
  }
}
