/*
 * Creates a fixed set of turn direction points once, each with two string-table texts, an SVG icon
 * and a sound taken from SoundManager.instance, which must already be set when init runs. Each
 * right-hand point takes a left-hand point as its last argument, while none and the left-hand
 * points take null, so every left-hand point is built before the right-hand point that refers to
 * it.
 */
package fendelor.navigation;

import shared.onyx.lang.StringTable;
import shared.onyx.nav.NavPoint;

import app.sound.SoundManager;

public class NavIcons {
  public static NavPoint left;
  public static NavPoint right;
  public static NavPoint none;
  public static NavPoint left1;
  public static NavPoint left2;
  public static NavPoint right1;
  public static NavPoint right2;
  public static NavPoint slightLeft;
  public static NavPoint slightRight;
  public static NavPoint sharpLeft;
  public static NavPoint sharpRight;

  public static void init() {
    // none is assigned first and serves as the guard, so later calls return without building the
    // points again.
    if (none != null) return;

    none = new NavPoint("#none", StringTable.os, StringTable.ot, "info_black.svg", null, null);
    left = new NavPoint("#left", StringTable.ou, StringTable.ov, "arrow_ll_g.svg", SoundManager.instance.turnLeft, null);
    right = new NavPoint("#right", StringTable.ow, StringTable.ox, "arrow_g_rr.svg", SoundManager.instance.turnRight, left);
    left1 = new NavPoint("#left1", StringTable.oy, StringTable.oz, "arrow_ll_l_g.svg", SoundManager.instance.turnLeft1, null);
    left2 = new NavPoint("#left2", StringTable.oA, StringTable.oB, "arrow_l_ll_g.svg", SoundManager.instance.turnLeft2, null);
    // Here right1 takes left2 and right2 takes left1 as their last argument.
    right1 = new NavPoint("#right1", StringTable.oC, StringTable.oD, "arrow_g_r_rr.svg", SoundManager.instance.turnRight1, left2);
    right2 = new NavPoint("#right2", StringTable.oE, StringTable.oF, "arrow_g_rr_r.svg", SoundManager.instance.turnRight2, left1);
    slightLeft = new NavPoint("#slightleft", StringTable.oG, StringTable.oH, "arrow_slight_left.svg", SoundManager.instance.turnLeft, null);
    slightRight = new NavPoint("#slightright", StringTable.oI, StringTable.oJ, "arrow_slight_right.svg", SoundManager.instance.turnRight, slightLeft);
    sharpLeft = new NavPoint("#sharpleft", StringTable.oK, StringTable.oL, "arrow_sharp_left.svg", SoundManager.instance.turnLeft, null);
    sharpRight = new NavPoint("#sharpright", StringTable.oM, StringTable.oN, "arrow_sharp_right.svg", SoundManager.instance.turnRight, sharpLeft);
  }

}
