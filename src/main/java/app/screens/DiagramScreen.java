/*
 * Shows a track as a diagram whose main layer can be zoomed by pinch or by a magnifier button;
 * below API 11 it shows a TrackView instead. setTrack and onAreaResized both rebuild the whole
 * content through refreshLayout, using the size held in viewWidth and viewHeight. Commands from
 * the graph options form trigger the same rebuild. Positions given to setPos are pushed to
 * whichever view exists while the screen is displayed. Otherwise they are held with needsRedraw,
 * and the fallback view applies them on its next layout.
 */
package app.screens;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import javax.microedition.ui.CanvasView;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.WidgetHost;
import javax.microedition.ui.Displayable;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.SearchableBar;
import onyx.microedition.lcdui.ZoomScrollView;

import shared.onyx.track.Track;
import shared.onyx.util.Background;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.geo.Coordinate;

import fendelor.navigation3.TrackView;
import fendelor.scale.GraphOptionsForm;
import fendelor.scale.ScaleOverlay;
import fendelor.store.IconLoader;

@SuppressLint("ViewConstructor")
public class DiagramScreen extends SearchableBar implements CommandListener {
  private GraphOptionsForm trackListener;
  private ScaleOverlay diagram;
  private Track track;
  /**
   * True while the zoom view is wider than its viewport; picks the button icon and the direction
   * the button animates.
   */
  private boolean zoomed;
  private Coordinate pos;
  /**
   * Set when a new position arrives while the screen is not displayed.
   */
  private boolean needsRedraw;
  private TrackView fallbackView;
  private int viewWidth;
  private int viewHeight;

  @Override
  public String getIconName() {
    return "pager_diagram.svg";
  }

  public DiagramScreen(Track track) {
    super(StringTable.diagram, false, true);
    setTrack(track);
  }

  public void setTrack(Track track) {
    this.track = track;

    viewWidth = WidgetHost.getWidgetsWidth();
    viewHeight = WidgetHost.getWidgetsHeight();

    // After the form's default handling, each command rebuilds the layout at the current size, so
    // a new ScaleOverlay is built around this form.
    trackListener = new GraphOptionsForm() {
      @Override
      public void commandAction(Command entry, Displayable host) {
        super.commandAction(entry, host);
        DiagramScreen.this.onAreaResized(viewWidth, viewHeight);
      }
    };

    refreshLayout();
  }

  private void refreshLayout() {
    // ValueAnimator, which the zoom layout uses, exists only from API 11.
    if (android.os.Build.VERSION.SDK_INT < 11) {
      setContentView(createFallbackView());
    } else {
      setContentView(createZoomLayout());
    }
  }

  @Override
  public void onAreaResized(int width, int height) {
    super.onAreaResized(width, height);

    // The new size feeds the rebuilt layer widths and the button margins.
    viewWidth = width;
    viewHeight = height;

    refreshLayout();
  }

  public void setPos(Coordinate pos) {
    // Reference comparison: a distinct Coordinate with equal values still counts as a change.
    if (this.pos != pos) {
      this.pos = pos;
      needsRedraw = true;
    }

    // When not displayed, only the flag stays set; the fallback view's onLayoutChanged applies the
    // position later.
    if (isDisplayed()) {
      needsRedraw = false;
      // Only the view built by the last refreshLayout is guaranteed to exist, so each is
      // null-checked.
      if (diagram != null) {
        diagram.updateFromPosition(pos);
      }
      if (fallbackView != null) {
        fallbackView.setPos(pos);
      }

      postInvalidate();
    }
  }

  @SuppressWarnings("deprecation")
  private void setButtonBackground(ImageButton button, Drawable bg) {
    // View.setBackground exists only from API 16.
    if (android.os.Build.VERSION.SDK_INT < 16) {
      button.setBackgroundDrawable(bg);
    } else {
      button.setBackground(bg);
    }
  }

  private View createZoomLayout() {
    diagram = new ScaleOverlay(track, trackListener);

    final CanvasView mainLayer = diagram.getMainLayer();
    // The left strip takes getBarSpan pixels, and the main layer is at least the remaining width.
    mainLayer.setMinimumWidth(viewWidth - diagram.getBarSpan());

    final View leftLayer = diagram.getLeftLayer();
    leftLayer.setMinimumWidth(diagram.getBarSpan());

    final CanvasView rightLayer = diagram.getRightLayer();

    FrameLayout scrollerFrame = new FrameLayout(MIDlet.a());
    LinearLayout diaFrame = new LinearLayout(MIDlet.a());
    LinearLayout rootFrame = new LinearLayout(MIDlet.a());
    rootFrame.setOrientation(LinearLayout.VERTICAL);

    final Drawable lupe1 = new BitmapDrawable(MIDlet.a().getResources(),
        IconLoader.loadIcon(IconLoader.IconLocation.BUTTONS, Background.WHITE, "lupe1.svg").bitmap);
    final Drawable lupe2 = new BitmapDrawable(MIDlet.a().getResources(),
        IconLoader.loadIcon(IconLoader.IconLocation.BUTTONS, Background.WHITE, "lupe2.svg").bitmap);

    final ImageButton button = new ImageButton(getContext());
    // Alpha 48 of 255 keeps the magnifier faint over the diagram.
    lupe1.setAlpha(48);
    lupe2.setAlpha(48);
    setButtonBackground(button, lupe1);
    zoomed = false;

    final ZoomScrollView zoomView = new ZoomScrollView() {
      @Override
      public void onZoomChanged(double scale, int pixelsPerUnit) {
        // Widens the main layer to the zoomed width and repaints it before the superclass handles
        // the change.
        mainLayer.setMinimumWidth(pixelsPerUnit);
        mainLayer.repaintAll();
        super.onZoomChanged(scale, pixelsPerUnit);

        // A width equal to the viewport means fully zoomed out; lupe2 is set only on the first
        // zoomed-in callback.
        if (getWidth() == pixelsPerUnit) {
          setButtonBackground(button, lupe1);
          zoomed = false;
        } else if (!zoomed) {
          setButtonBackground(button, lupe2);
          zoomed = true;
        }

        setDiagramScale(scale);
      }
    };
    final float maxScale = computeInitialScale();
    // Pinching may go up to twice the button's target scale.
    zoomView.setMaxScale(2 * maxScale);
    // The button animations run for 300 ms between scale 1 and maxScale and share one listener
    // that hands each frame's value to the zoom view.
    final ValueAnimator animator = ValueAnimator.ofFloat(1, maxScale);
    final ValueAnimator reverseAnimator = ValueAnimator.ofFloat(maxScale, 1);
    ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        zoomView.setScale(scale);
      }
    };
    animator.addUpdateListener(listener);
    animator.setDuration(300);
    reverseAnimator.addUpdateListener(listener);
    reverseAnimator.setDuration(300);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The direction follows zoomed, and reverseAnimator always starts from maxScale, whatever
        // scale a pinch left.
        if (zoomed) {
          reverseAnimator.start();
        } else {
          animator.start();
        }
      }
    });

    int leftWidth;
    // getMinimumWidth exists only from API 16; older versions take the left layer's current width.
    if (android.os.Build.VERSION.SDK_INT < 16) {
      leftWidth = leftLayer.getWidth();
    } else {
      leftWidth = leftLayer.getMinimumWidth();
    }
    diaFrame.addView(leftLayer, new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    zoomView.setView(mainLayer);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);

    // The frame starts after the left strip, so the button's x lands 45 dp left of the right edge;
    // e.g. width 1080, strip 120 and 45 dp = 135 px give a margin of 825.
    lp.leftMargin = viewWidth - leftWidth - MIDlet.dpToPx(45);
    lp.topMargin = viewHeight - MIDlet.dpToPx(100);
    scrollerFrame.addView(zoomView);
    scrollerFrame.addView(button, lp);
    diaFrame.addView(scrollerFrame);

    rootFrame.setOrientation(LinearLayout.VERTICAL);
    // The right layer sits on top with a fixed height of one diagram line.
    rootFrame.addView(rightLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, diagram
        .getLineHeight()));
    rootFrame.addView(diaFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    return rootFrame;
  }

  private void setDiagramScale(double scale) {
    diagram.setScale(scale);
  }

  private View createFallbackView() {
    fallbackView = new TrackView() {
      @Override
      public void onLayoutChanged() {
        // Applies a position that was held while the screen was not displayed.
        if (needsRedraw) {
          setPos(pos);
          needsRedraw = false;
        }
      }
    };

    fallbackView.setTrack(track);
    postInvalidate();
    // This screen's commandAction is empty, so commands from the fallback view do nothing here.
    setCommandListener(this);

    return fallbackView;
  }

  @Override
  public boolean openMenu() {
    // Opens the options form without a callback and always returns true.
    trackListener.present((PresentCallback) null);
    return true;
  }

  private float computeInitialScale() {
    // Distance / 2000 with a floor of 2: distance 10000 gives 5, while 3000 gives 1.5, which
    // becomes 2.
    float ret = track.viewState.getDistance() / 2000f;
    if (ret < 2) {
      return 2;
    }
    return ret;
  }

  @Override
  public void commandAction(Command entry, Displayable dialog) {

  }

  @Override
  public void setAlignment(Alignment alignment) {
  }
}
