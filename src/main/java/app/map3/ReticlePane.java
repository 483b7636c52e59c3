/*
 * Draws the overlay at the map centre: crosshair lines, a centre dot, a heading arrow and a
 * compass ring with direction labels and a needle. Three settings (direction pointer, compass,
 * central point) are registered in the constructor and copied into fields by accept. They pick the
 * heading source for the arrow, the compass style and when the dot appears. draw is the entry
 * point and reaches drawReticle through drawReticleAt. drawReticle caches the ring path and needle
 * and rebuilds them only when the centre moves.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import onyx.android.AndroidPlatform;
import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;
import fendelor.geo.HeadingTracker;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;

/**
 *  Reticle pane, drawing the reticle, compass and center point on the map.
 */
public class ReticlePane extends MapView3 implements TextSink
{
	/**
	 * Static so that the static getDirectionIndex can read it; all instances share it.
	 */
	private static int directionMode;	// 0 = no pointer, 1-4 select the heading source
	/**
	 * 0 draws full crosshair lines in draw; 1 to 4 choose the heading for the ring; 2 and above
	 * also recolour the needle.
	 */
	private int compassMode;
	/**
	 * Centre used to build reticlePath; a different centre discards the cached path.
	 */
	private int cachedCenterX;
	private int cachedCenterY;
	private Image pointerImage;
	private boolean ticksVisible = true;
	private boolean showRing = true;
	Image directionImage = null;
	private PathCanvas reticlePath;
	MapSymbols.TriangleSymbol needle;
	/**
	 * Flipped by scaleValue and cleared by applyAnchor.
	 */
	private boolean toggleState;
	/**
	 * 0 hides the centre dot; paintNoDirection sets it to 0 for one draw.
	 */
	private int pointerState;
	private int pressX;
	private int pressY;
	private int pressCount = 0;
	private int reticleSize;
	private int labelWidth;
	private int pointerRadius;
	/**
	 * Each setting is loaded through accept immediately after registering it.
	 */
	public ReticlePane(MapListener mapListener)
	{
		super(mapListener);
		try
		{
			PropertyManager.getInstance().register("direction pointer", "1",
				new MenuItem2(16, 3, 2, StringTable.directionPointer, StringTable.directionPointerInfo,
					new ChoiceValidator(StringTable.directionPointerChoices), this));
			accept("direction pointer");
			PropertyManager.getInstance().register("compass", "2",
				new MenuItem2(16, 3, 2, StringTable.compass, StringTable.compassInfo,
					new ChoiceValidator(StringTable.compassChoices), this));
			accept("compass");
            PropertyManager.getInstance().register("central point", "2",
				new MenuItem2(272, 3, 2, StringTable.centralPoint, StringTable.centralPointInfo,
						new ChoiceValidator(StringTable.centralPointChoices), this));
			accept("central point");
			// Sizes come from the bold medium font, so the ring scales with text. Afterwards
			// pointerRadius is the full font height and reticleSize half of it.
			reticleSize = DisplayManager.fontMediumBold.getHeight();
			labelWidth = DisplayManager.fontMediumBold.charWidth('W');
			pointerRadius = (pointerRadius % 2 == 0) ? pointerRadius / 2 : pointerRadius / 2 + 1;
			pointerRadius = reticleSize;
            reticleSize /= 2;
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("Can't init Reticle properties", e);
		}
	}
	/**
	 * Synchronized; any key other than the first two is read as the central point setting.
	 */
	@Override
	public synchronized void accept(String s)
	{
		if (s.equals("direction pointer"))
		{
			directionMode = PropertyManager.getInstance().getInt(s);
		}
		else if (s.equals("compass"))
		{
			compassMode = PropertyManager.getInstance().getInt(s);
		}
		else // central point
		{
			pointerState = PropertyManager.getInstance().getInt("central point");
		}
	}
	@Override
	public void applyAnchor()
	{
		toggleState = false;
	}
	/**
	 * Returns -1 for mode 0 or unknown modes; draw skips the arrow on -1.
	 */
	public static int getDirectionIndex()
	{
		int index = -1;
		switch (directionMode)
		{
			case 1: // raw
			{
				index = HeadingTracker.getRawHeading();
				break;
			}
			case 2: // output
			{
				index = HeadingTracker.getSmoothedHeading();
				break;
			}
			case 3: // locked
			{
				index = HeadingTracker.getStickHeading();
				break;
			}
			case 4: // dynamic
			{
				index = HeadingTracker.getHeading();
				break;
			}
		}
		return index;
	}
	/**
	 * Centre is (halfHeight, halfWidth), x taken from the height as in the other panes.
	 */
	private void drawReticle(Graphics canvas, int reticleSize, double heading)
	{
		int x = halfHeight;
		int y = halfWidth;
		int puntoSize = MapSymbols.mode;
		int puntoHeight = pointerRadius;
		int puntoY = reticleSize - puntoSize;
		int puntoY2 = puntoY - puntoHeight;
		if (cachedCenterX != x || cachedCenterY != y)
		{
			reticlePath = null;
		}
		// Builds the ring once: four repetitions of a 10-degree arc at the inner radius puntoY2
		// and a longer arc at radius puntoY with 3-degree margins, then a full circle at
		// reticleSize.
		if (reticlePath == null)
		{
			needle = null;
			reticlePath = new PathCanvas();
			cachedCenterX = x;
			cachedCenterY = y;
			float reticleAngle = -5;
			for (int i = 0; i < 4; i++)
			{
				reticleAngle = reticlePath.arcTo(x, y, puntoY2, reticleAngle, reticleAngle + 10);
				reticleAngle = reticlePath.arcTo(x, y, puntoY, reticleAngle + 3, reticleAngle + 80 - 3);
				reticleAngle += 3;
			}
			reticlePath.closePath();
			reticlePath.lineTo(x + reticleSize, y);
			reticlePath.arcTo(x, y, reticleSize, 0, 180);
			reticlePath.arcTo(x, y, reticleSize, 180, 360);
		}
		canvas.setColor(MapSymbols.outlineColor);
		reticlePath.paintFill(canvas);
		reticlePath.paintStroke(canvas);
		canvas.setColor(0xFFFFFF);
		canvas.setFont(DisplayManager.fontMediumBold);
		int offset = MIDlet.dpToPx(3);
		int offsetBottom = AndroidPlatform.instance.isScaled()?(pointerRadius / 2):0;
		canvas.drawString(HeadingTracker.getDirection(0), x, y - reticleSize + (pointerRadius / 2) + offsetBottom, 65);
		canvas.drawString(HeadingTracker.getDirection(2), x, y + reticleSize - (pointerRadius / 2) + offsetBottom, 65);
		canvas.drawString(HeadingTracker.getDirection(3), x - reticleSize + offset, y + offsetBottom, 64);
		canvas.drawString(HeadingTracker.getDirection(1), x + reticleSize - offset - labelWidth, y + offsetBottom, 64);
		canvas.setColor(MapSymbols.outlineColor);
		int trans = MapSymbols.arrowSymbol.getTipX();
		// Axis ticks are drawn only while the centre is on screen; a gap the size of the arrow tip
		// is left around the centre.
		if (x >= 0 && x <= viewHeight)
		{
			canvas.drawLine(x, y - puntoY2, x, y - trans);
			canvas.drawLine(x, y + trans, x, y + puntoY2);
		}
		if (y >= 0 && y <= viewWidth)
		{
			canvas.drawLine(x - puntoY2, y, x - trans, y);
			canvas.drawLine(x + trans, y, x + puntoY2, y);
		}
		// Needle built once: its height is 70% of pointerRadius and its length is about that
		// height times 1.41. With radius 40 that gives 28 and 39.
		if (needle == null)
		{
			int triHeight = (int)(puntoHeight * 0.7f);
			double A = (double)triHeight;
			double dist = A * 1.41;
			int triX2 = puntoY - (int)dist - (MapSymbols.lineWidth / 2);
			needle = new MapSymbols.TriangleSymbol(triX2, 0, -triHeight, 0, triHeight, (int)dist, 0);
		}
		int pointerColor = MapSymbols.outlineColor;
		// With compass mode 2 or more and a visible pane, the needle takes one colour when the
		// heading is active with stability 0, and otherwise the pointer colour with added alpha.
		if (compassMode >= 2 && visible)
		{
			pointerColor = HeadingTracker.active && HeadingTracker.stability == 0?(0xA0A0FF40):(0xa0000000 | MapSymbols.pointerColor);
		}
		needle.draw(canvas, x, y, heading, pointerColor, MapSymbols.pointerColor);
		ViewTransform.scaleDimension(canvas, 1);
	}
	public void drawReticleAt(Graphics canvas, double heading)
	{
		// Radius is half the shorter side minus 7: for 480 by 800 that is 240 - 7 = 233.
		int compassSize = viewHeight < viewWidth ? halfHeight : halfWidth;
		drawReticle(canvas, compassSize - 7, heading);
	}
	/**
		Paint the pane without the center point indicator
	*/
	public boolean paintNoDirection(Graphics canvas)
	{
		int oldX = pointerState;
		pointerState = 0;
		draw(canvas);
		pointerState = oldX;
		return true;
	}
	/**
	 * Always returns true and marks the pane dirty. Dot and compass are drawn only when the centre
	 * lies more than 7 px inside every edge.
	 */
	@Override
	public boolean draw(Graphics canvas)
	{
		int x = halfHeight;
		int y = halfWidth + scrollStep;
		HeadingTracker.getOffset();
		ViewTransform.enableTransform(canvas, true);
		canvas.setColor(DisplayManager.backgroundColor);
		int trans = MapSymbols.arrowSymbol.getTipX();
		if (compassMode == 0)
		{
			if (x >= 0 && x <= viewHeight)
			{
				canvas.drawLine(x, 0, x, y - trans);
				canvas.drawLine(x, y + trans, x, viewWidth);
			}
			if (y >= 0 && y <= viewWidth)
			{
				canvas.drawLine(0, y, x - trans, y);
				canvas.drawLine(x + trans, y, viewHeight, y);
			}
		}
		if (x > 7 && x < viewHeight - 7 && y > 7 && y < viewWidth - 7)
		{
			// The dot needs zoomFactor below 16 and either a visible pane or central point mode 1.
			if (pointerState > 0 && zoomFactor < 16 && (visible || pointerState == 1))
			{
				int size = MapSymbols.halfSize;
				canvas.setColor(MapSymbols.pointColor);
				if (pointerImage == null)
				{
					int width = size * 2;
					canvas.fillArc(x - size, y - size, width, width, 0, 360);
				}
				else
				{
					MapSymbols.drawDot(canvas, x, y);
				}
			}
			canvas.setColor(DisplayManager.backgroundColor);
			if (ticksVisible)
			{
				// Arrow and ring need both visible ticks and an enabled HeadingTracker. Modes 1
				// and 3 use the locked heading, 2 and 4 the current heading.
				if (HeadingTracker.isEnabled())
				{
					int angle = getDirectionIndex();
					if (angle != -1)
					{
						MapSymbols.arrowSymbol.draw(canvas, x, y, angle);
					}
					switch (compassMode)
					{
						case 0: // no compass
						{
							break;
						}
						case 1: // Locked compass
						{
							drawReticleAt(canvas, HeadingTracker.getStickHeading());
							break;
						}
						case 2: // Normal compass
						{
							drawReticleAt(canvas, HeadingTracker.getHeading());
							break;
						}
						case 3: // Only locked heading
						{
							drawReticleAt(canvas, HeadingTracker.getStickHeading());
							break;
						}
						case 4: // Only auto heading
						{
							drawReticleAt(canvas, HeadingTracker.getHeading());
							break;
						}
					}
				}
			}
		}
		ViewTransform.enableTransform(canvas, false);
		dirty = true;
		return true;
	}
	@Override
	public boolean onPress(int x, int y)
	{
		pressX = x;
		pressY = y;
		return false;
	}
	@Override
	public boolean onRelease(int x, int y)
	{
		// Movement under about 5 px on each axis (squares below 26) counts as a tap. The event is
		// never consumed.
		int dx = pressX - x;
		int dy = pressY - y;
		boolean short1 = (dx * dx) < 26 && (dy * dy) < 26;
		if (short1)
		{
			scaleValue(8, 0);
			return false;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Directions 1, 2, 5 and 6 flip toggleState, returning -1 when it turns on and 3 when it turns
	 * off; every other direction returns 0.
	 */
	public int scaleValue(int direction, int amount)
	{
		switch (direction)
		{
			case 1:
			case 2:
			case 5:
			case 6:
			{
				if (toggleState)
				{
					toggleState = false;
					return 3;
				}
				else
				{
					toggleState = true;
					return -1;
				}
			}
			case 8:
			{
				break;
			}
		}
		return 0;
	}
	@Override
	public void setEnabled(boolean i)
	{
		// Also switches HeadingTracker, and clears any scroll offset so the overlay returns to the
		// centre.
		super.setEnabled(i);
		HeadingTracker.enable(i);
		if (scrollStep != 0)
		{
			shiftX = 0;
			shiftY = 0;
			scrollStep = 0;
		}
	}
	@Override
	public boolean getEnabled()
	{
		return super.getEnabled();
	}
	public void setTicksVisible(boolean i)
	{
		ticksVisible = i;
	}
	@Override
	public boolean isMoving()
	{
		return true;
	}
	@Override
	public String toString()
	{
		return "ReticlePane";
	}
}
