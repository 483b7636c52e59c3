/*
 * Draws a square toolbar button with one shared Paint. It shows a filled arrow only while
 * highlighted, plus either a filled column of three small squares (direction 1) or a stroked X
 * (any other direction). The constructor builds every path once, in pixel coordinates derived from
 * size and margin, so onDraw only picks paths and styles. setHighlighted stores the flag and
 * invalidates the view to get a redraw. The view is its own click listener and onClick is empty
 * here, so subclasses override it to react to taps.
 */
package onyx.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import javax.microedition.midlet.MIDlet;

class ArrowButton extends ImageView
  implements OnClickListener
{
  private Paint paint;
  private Path strokePath, arrowPath, barsPath;
  private int direction;
  private boolean highlighted;

  /**
   * size is the square's side in pixels and margin the inset; section is half the side, so an odd
   * size loses one pixel from the drawn area.
   */
  public ArrowButton(int direction, int size, int margin,
    boolean segment2, boolean segment1)
  {
    super(MIDlet.a());

    setOnClickListener(this);

    final int section = size / 2;
    final int stroke = MIDlet.dpToPx(5);

    paint = new Paint();
    paint.setStrokeWidth(stroke);
    paint.setAntiAlias(true);

    arrowPath = new Path();

    int edge1, edge2;

    // With size 72 and margin 6, section is 36; direction 1 gives the path (48,6), (72,36),
    // (48,66) with its tip at the right edge, while other directions give (36,6), (12,36), (36,66)
    // with the tip near the left.
    if (1 == direction) {
      edge1 = section + 2*margin;
      edge2 = 2*section;
    }else {
      edge1 = section;
      edge2 = 2*margin;
    }
    //Arrow coordinates
    arrowPath.moveTo(edge1, margin);
    arrowPath.lineTo(edge2, section);
    arrowPath.lineTo(edge1, 2*section - margin);

    // strokePath is two crossing diagonals that form an X; onDraw strokes it only for directions
    // other than 1.
    if (segment2)
    {
      strokePath = new Path();

      if (1 == direction) {
        edge1 = margin;
        edge2 = section;
      }else {
        edge1 = 3*margin + section;
        edge2 = 2*section + 2*margin;
      }

      strokePath.moveTo(edge1, 2*margin);
      strokePath.lineTo(edge2, 2*section - 2*margin);
      strokePath.moveTo(edge2, 2*margin);
      strokePath.lineTo(edge1, 2*section - 2*margin);
    }

    // barsPath is three squares of side 2*margin at the top, middle and bottom; onDraw fills it
    // only for direction 1.
    if (segment1)
    {
      barsPath = new Path();

      if (1 == direction) {
        edge1 = margin;
        edge2 = 3*margin;
      }else {
        edge1 = 2*section - margin;
        edge2 = 2*section + margin;
      }
      barsPath.addRect(edge1, margin, edge2, 3*margin, Path.Direction.CW);
      barsPath.addRect(edge1, section - margin, edge2, section + margin, Path.Direction.CW);
      barsPath.addRect(edge1, 2*section - 3*margin, edge2, 2*section - margin, Path.Direction.CW);
    }

    setHighlighted(false);
    this.direction = direction;
  }

  public void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
    invalidate();
  }

  /**
   * The single Paint is reconfigured before each path, so the style and colour must be set in this
   * order: the translucent fill for the arrow first, then grey for the second shape.
   */
  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    if (highlighted)
    {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xaa053868);
      canvas.drawPath(arrowPath, paint);
    }

    paint.setColor(0xff909090);

    if (1 == direction) {
      if (barsPath!=null) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(barsPath, paint);
      }
    }else
    if (strokePath!=null) {
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawPath(strokePath, paint);
    }
  }

  @Override
  public void onClick(View v)
  {

  }
}
