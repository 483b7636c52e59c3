/*
 * Overlays two toggle buttons at the bottom right that step a static visible mode between 0 and 2:
 * up lowers it, down raises it, and each press calls the overridable onModeChanged hook. Every
 * instance shares the mode, and SearchableBar reads it through getVisibleMode. setVisibleMode and
 * refresh turn the mode into which arrows are visible. onSizeChanged re-places the buttons and
 * resets the mode to 0 after a matching resize. On API 26 and up the background starts white and
 * turns transparent after PainterView.drawn is seen or a timeout passes.
 */
package onyx.microedition.lcdui;

import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import javax.microedition.ui.ImageToggleButton;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import onyx.core.ON;
import onyx.draw.PainterView;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;

public class SplitToggleLayout
  extends RelativeLayout
{
  private static final ImageSpec layoutConfig = ON.app().getStyle().buttonSpec;
  private static final Background themeStyle = Background.WHITE_SMALL_2;
  private static final int defaultSize;
  /**
   * Static, so every instance and SearchableBar.getVisibleMode see a single value.
   */
  private static int visibleMode;
  /**
   * When set, modes 1 and 2 both fall back to mode 1.
   */
  public boolean lockedSplit;

  private ImageToggleButton upArrow, downArrow;
  /**
   * Both come from the style's button width, so the buttons are square.
   */
  private int buttonWidth, buttonHeight;

  static {
    defaultSize = layoutConfig.width;
  }

  public SplitToggleLayout()
  {
    super(MIDlet.a());

    final DisplayController dc =
      DisplayController.getInstance((MIDlet)MIDlet.a());
    final Display d = dc.display;
    final int height = d.getHeight() - MIDlet.f_2;
    final int width = d.getWidth();

    upArrow = new ImageToggleButton("splitvert_up.svg", "splitvert_up.svg", layoutConfig, themeStyle) {
      @Override
      public void a()
      {
        MIDlet.hapticFeedback();
        // Only the counter moves, stopping at 0; the arrows' visibility changes only when
        // setVisibleMode or refresh runs, for example from an onModeChanged override.
        if (visibleMode > 0) --visibleMode;

        onModeChanged(visibleMode);
      }
    };

    downArrow = new ImageToggleButton("splitvert_down.svg", "splitvert_down.svg", layoutConfig, themeStyle) {
      @Override
      public void a() {
        MIDlet.hapticFeedback();
        if (visibleMode < 2) ++visibleMode;

        onModeChanged(visibleMode);
      }
    };

    buttonWidth = defaultSize;
    buttonHeight = buttonWidth;

    if(Build.VERSION.SDK_INT >= 26)
      fadeBackground();

    // Passes equal old and new sizes, so the first condition fails and the buttons are placed only
    // if one of the MIDlet.g_2 offset tests matches.
    onSizeChanged(width, height, width, height);
  }

  /**
   * A background thread polls PainterView.drawn every 500 ms up to ten times, waits 500 ms more
   * and then posts the switch to transparent on the UI thread, so the white lasts about 5.5 s at
   * most; an interrupt leaves the background white.
   */
  private void fadeBackground()
  {
    setBackgroundColor(Color.WHITE);
    new Thread() {
      @Override
      public void run() {
        try {
          for(int i = 0; i < 10; ++i) {
            Thread.sleep(500);
            if(PainterView.drawn)
              break;
          }
          Thread.sleep(500);
          if(DisplayController.instance!=null)
            DisplayController.instance.runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        setBackgroundColor(Color.TRANSPARENT);
                      }
                    });
        } catch (InterruptedException e) {
        }
      }
    }.start();
  }

  public void refresh()
  {
    setVisibleMode(visibleMode);
  }

  public static int getVisibleMode()
  {
    return visibleMode;
  }

  /**
   * With lockedSplit, modes 1 and 2 both show the up arrow alone; a mode outside 0 to 2 is stored
   * but leaves visibility as it was.
   */
  public void setVisibleMode(int mode)
  {
    if (lockedSplit && (mode==2 || mode==1)) {
      upArrow.b().setVisibility(View.VISIBLE);
      downArrow.b().setVisibility(View.INVISIBLE);
      visibleMode = 1;
    }else
    switch (visibleMode = mode)
    {
      case 0:
        upArrow.b().setVisibility(View.INVISIBLE);
        downArrow.b().setVisibility(View.VISIBLE);
        break;

      case 1:
        upArrow.b().setVisibility(View.VISIBLE);
        downArrow.b().setVisibility(View.VISIBLE);
        break;

      case 2:
        upArrow.b().setVisibility(View.VISIBLE);
        downArrow.b().setVisibility(View.INVISIBLE);
        break;
    }
  }

  @Override
  public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
  {
    SplitToggleLayout.this.post(new Runnable() {
      @Override
      public void run() {
        // The layout reruns when both dimensions changed, or when either one changed by exactly
        // MIDlet.g_2; && binds tighter than the || operators.
        if (height != oldHeight && width != oldWidth ||
            height - MIDlet.g_2 == oldHeight || height + MIDlet.g_2 == oldHeight ||
            width - MIDlet.g_2 == oldWidth || width + MIDlet.g_2 == oldWidth)
        {
          // Removing the views first lets the same views be added again without their still having
          // a parent.
          removeView(upArrow.b());
          removeView(downArrow.b());

          // With 60 px buttons on 480 by 800: vmargin is 18, both left margins are 414, the up
          // button's top is 698, and the down button's top is 755 with a bottom margin of -23.
          final int vmargin = buttonHeight * 3 / 10;

          LayoutParams lp;
          lp = new LayoutParams(buttonWidth, buttonHeight);
          lp.leftMargin = width - buttonWidth - 6;
          lp.topMargin = height - buttonHeight * 2 + vmargin;
          addView(upArrow.b(), lp);

          lp = new LayoutParams(buttonWidth, buttonHeight);
          lp.leftMargin = width - buttonWidth - 6;
          lp.topMargin = height - buttonHeight + vmargin-3;
          lp.bottomMargin = -buttonHeight/3 - 3;
          addView(downArrow.b(), lp);

          // A zero old size marks the first layout, which keeps the current mode; later matching
          // resizes reset it to 0.
          if (oldHeight!=0 && oldWidth!=0)
            setVisibleMode(visibleMode=0);
        }
      }
    });
  }

  public void onModeChanged(int mode)
  {}
}
