/*
 * Draws an info panel over the map, made of a top row and an optional second row of word-wrapped
 * text. The top row shows a message, the title, the current coordinate, or a logo with a satellite
 * icon. Callers push text through setTextLines or putInt into one of two slots. layoutText then
 * picks a font, wraps the text and records each slot's height, and draw reads those arrays under
 * the same lock. handleSelection turns GPS fixes into fixState and the shown position, and the
 * pos_on_top key, read in accept, decides whether that position replaces the logo.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Font;
import javax.microedition.midlet.MIDlet;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;
import shared.onyx.geometry.Point;
import shared.onyx.lang.StringTable;
import shared.onyx.ui.Screen;
import shared.onyx.util.Background;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;
import shared.onyx.events.observer.ObservableMap;
import fendelor.apps.common.SettingsSink;
import fendelor.geo.CoordinateText;
import fendelor.geo.Service2;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.ui.ClickTarget;
import fendelor.ui.DisplayManager;
import fendelor.ui.GradientBar;

/**
 * A skin used to show item text and to display simple messages on map.
 */
public class InfoPane implements TextSink, SettingsSink, ClickTarget
{
  /**
   * TEXT_FONT is the plain small face and SMALL_FONT the bold one; layoutText switches a slot
   * between exactly these two.
   */
  public static final Font TEXT_FONT = DisplayManager.fontSmallPlain;
  public static final Font SMALL_FONT = DisplayManager.fontSmallBold;
  public static final Font BOLD_FONT = DisplayManager.fontSmallItalic;

  /**
   * Last histPos passed to setTextLines; together with pendingText it lets a repeated call return
   * early.
   */
  private int lineCount;
  
  /**
   * Width of 'o' in each font, taken as an average character width to turn paneHeight into the
   * character limits.
   */
  private int textCharWidth;
  private int smallCharWidth;
  
  /**
   * Pane offset on screen: x shifts and narrows both frames, y shifts everything down and extends
   * the hit band in containsPoint.
   */
  private Point selectionListener;
  
  //frame 
  private GradientBar frame;

  /**
   * Set by setVisible; when true, drawIcon picks the _rec icon variants.
   */
  private boolean enabled;  
  /**
   * Set by setSelectable; when false, drawIcon shows the map icon instead of a satellite level and
   * handleSelection stops moving the shown position.
   */
  private boolean visible;  
  /**
   * Slot marked by a negative histPos; while non-zero, positive updates to that same slot are
   * ignored.
   */
  private int selectedIndex;

  /**
   * Latest fix, kept only while fixState is above zero.
   */
  private GpsFix selectedItem;
  /**
   * Coordinate drawn in the top row when posOnTop is set; handleSelection replaces it with each
   * new valid position.
   */
  private Coordinate selectedObject;
  private boolean fixedSelection;
  private boolean posOnTop;
  /**
   * Both are set by onHover; paneHeight serves as the horizontal extent for centring, frame width
   * and wrap width.
   */
  private int paneWidth;

  private int paneHeight;
  private boolean pendingVisible;

  /**
   * Last accepted text, cut to 256 characters; compared by reference to skip repeated setTextLines
   * calls.
   */
  private String pendingText;

  /**
   * Reused as slot 0's array for short texts, so an array returned by getLine(0) can change with
   * the next layout.
   */
  private String[] singleLine = new String[1];
  /**
   * Two text slots: 0 is the top row, 1 the optional second row; each holds its wrapped lines or
   * null.
   */
  private String[][] lines = new String[2][];
  private Font lineFonts[] = new Font[] { SMALL_FONT, SMALL_FONT };  
  /**
   * Pixel height per slot; the wrapping path in layoutText raises slot 0 to at least minHeight.
   */
  private int[] lineHeights = new int[2];
  private ObservableMap<Integer> history = new ObservableMap<Integer>();
  
  // text length limits in characters
  private int maxTextChars;
  /**
   * Both limits come from paneHeight in the constructor, e.g. paneHeight 480 and char width 8 give
   * 480/8+2 = 62; layoutText keeps text below maxTextChars on one line when laid out for display.
   */
  private int maxShortChars;
  /**
   * Starts at -1; 0 makes draw show the title, other values show the coordinate or the logo with
   * that satellite level.
   */
  private int fixState;
  private Screen host;
  /**
   * Floor for the top row height, 64% of the big icon height, e.g. a 50 px icon gives 32.
   */
  private int minHeight;
  private String title;

  /**
   * Horizontal inset of the top frame, equal to the big icon width.
   */
  private int margin;

  public InfoPane(Screen host)
  {
    this.textCharWidth = TEXT_FONT.charWidth('o');
    this.smallCharWidth = SMALL_FONT.charWidth('o');
    this.frame = new GradientBar(false, DisplayManager.initialized);
    this.title = StringTable.ha;

    // Must run before the limits below, since it supplies paneHeight.
    onHover(host.getLevelIndex(), host.getTileCount());
    this.host = host;
    this.maxTextChars = paneHeight / textCharWidth + 2;
    this.maxShortChars = paneHeight / smallCharWidth + 2;
    fixState =  -1;
    margin = IconLoader.displayConfig.bigIcon.width;
    minHeight = (int)(IconLoader.displayConfig.bigIcon.height*0.64f);
    lineHeights[0] = minHeight;           
      try
      {
      // Registers the pos_on_top setting with this pane as its sink, then reads it once; a failure
      // is only logged and posOnTop stays false.
      PropertyManager.getInstance().putValue("pos_on_top", "false",new MenuItem2(256,
          2, 2,StringTable.eW,StringTable.eX,MenuItem2.NO_VALIDATOR, this));
      accept("pos_on_top");
      }
      catch (Exception e)
      {
        Logger.reportError("InfoPane init err",e);
      }
    frame.setColor(0xc0e0e0e0);  
  }

  @Override
  public void setEnabled(boolean enable)
  {
    // Clearing pendingText means the next setTextLines with non-null text is laid out even if it
    // repeats the previous one.
    pendingVisible = enable;
    pendingText = null;
  }

  @Override
  public boolean getEnabled()
  {
    return pendingVisible;
  }
  
  public void setSelectionListener(Point skinTouchListener)
  {
    this.selectionListener = skinTouchListener;    
  }

  @Override
  public void onHover(int levelIndex, int tileCount)
  {
    // The first argument becomes paneHeight and the second paneWidth.
    this.paneWidth = tileCount;
    this.paneHeight = levelIndex;
  }

  @Override
  public void accept(String name)
  {
    // Ignores name and the stored value: posOnTop is true whenever the property manager holds the
    // pos_on_top key.
    posOnTop = PropertyManager.getInstance().contains("pos_on_top");
  }

  public boolean isPosOnTop()
  {
    return posOnTop;
  }

  /**
   * The track the map under the pane shows (TrackPane's track), for the tour pages; before a map
   * has drawn it, the track the app shows on the map.
   */
  @Override
  public shared.onyx.track.Track getTourConfig()
  {
    shared.onyx.track.Track shown = host instanceof MapView ? ((MapView) host).getSelection() : null;
    return shown != null ? shown : fendelor.apps.common.AppContext.getApp().getScreenController().getNextScreen();
  }

  @Override
  public void putInt(String aTag, int aKey)
  {
    // The tag is the text and the key the history position, always laid out for display.
    setTextLines(aTag,aKey,true);
  }
  
  /** Sets item on top of information stack. */
  public void setTextLines(String txt, int histPos, boolean forDisplay)
  {
    // Reference comparison, so equal text in a different String object is laid out again.
    if (histPos == lineCount && txt == pendingText)
    {
      return;
    }

    lineCount = histPos;
    // pendingText keeps at most 256 characters, while layoutText below still receives the full
    // txt.
    if (txt != null && txt.length() > 256)
    {
      pendingText = txt.substring(0,256);
    }
    else
    {
      pendingText = txt;
    }
    // A negative position selects its slot: with non-empty text it becomes selectedIndex, with
    // null or empty text the selection is cleared to 0.
    if (histPos < 0)
    {
      histPos *= -1;
      if (txt != null && txt.length() > 0)
      {
        selectedIndex = histPos;
      }
      else
      {      
        selectedIndex = 0;
      }
    }
    else
    {
      // A positive position equal to the selection is ignored, e.g. after setTextLines("A", -1,
      // ..) a later ("B", 1, ..) returns here until the selection is cleared; lineCount and
      // pendingText are already updated.
      if (selectedIndex != 0 && selectedIndex == histPos)
      {
        return;
      }
    }
    
    // Folds the position into slot 0 or 1, e.g. 3 becomes 1 and 4 becomes 0.
    histPos %= lines.length;
       
    try
    {
      // Reference test against the literal, so only that interned string clears the slot here;
      // null still goes to layoutText, which clears it too.
      if ("ape@map 3.5.0" == txt)
      {
        lines[histPos]  = null;
      }
      else
      {
        layoutText(txt,histPos, forDisplay);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs after every attempt, including one whose layout threw.
    host.dispose();
  }

  /**
   * number must be 0 or 1.
   */
  public boolean hasLine(int number)
  {
    return lines[number] != null;
  }

  /**
   * Returns the slot's own array, not a copy.
   */
  public String[] getLine(int number)
  {
    return lines[number];
  }

  public int[] setObject(Coordinate obj)
  {
    // Always returns null.
    selectedObject = obj;
    return null;
  }

  public GpsFix getSelection()
  {
    return selectedItem;
  }

  public void setSelectable(boolean isSelected)
  {
    // Writes the visible field; turning it on also calls Service2.refresh().
    this.visible = isSelected;
    if (isSelected)
    {
      Service2.refresh();     
    }
  }

  public boolean isSelectable()
  {
    return visible;
  }

  public void setVisible(boolean isVisible)
  {
    this.enabled = isVisible;
  }
  
  public boolean isVisible()
  {
    return enabled;
  }
  
  public boolean containsPoint(int u, int v)
  {
    // Only v is tested; the band runs from 0 to one and a half top-row heights plus the y offset,
    // e.g. a 40 px row and offset 10 give 0..70.
    int deltaX = selectionListener != null ? (int) selectionListener.y : 0;
    int collapseHeight = lineHeights[0];
    int  deltaY = collapseHeight + collapseHeight / 2 + deltaX ;
    return v >= 0 && v<=deltaY;
  }


 
  public boolean handleSelection(Track item, int type, GpsFix nmeaInfo)
  {
    
    if (item != null)
    {
        // Any non-null track renames the title shown when fixState is 0.
        title = item.getName();
    }
    boolean changed = false;
    // Only type 1 with a valid position updates the fix state; every other case falls through to
    // the reset below.
    if (nmeaInfo != null
     && type == 1)
    {
      Coordinate pos = nmeaInfo.getPosition();
      if (pos.isValid())
      {    
        // The new state is the satellite count, or 0 when fixedSelection is set; the return value
        // reports whether it changed.
        int newFixState = fixedSelection ? 
         0 : nmeaInfo.getSatelliteCount();

        changed = fixState != newFixState;
        fixState = newFixState;
        selectedItem = (fixState > 0) ? nmeaInfo : null;
        
        // With pos_on_top active, a differing position replaces the shown coordinate and calls
        // host.dispose(); an unset selectedObject is not filled in here.
        if (visible &&  posOnTop && selectedObject != null)
        {
          if (!selectedObject.equals(pos))
          {
            selectedObject = pos;
            host.dispose();
          }
        }
        return changed;            
      }
    }
    // changed is still false here, so fixState becomes -1 when Service2 supports the type and 0
    // otherwise; the result is always true.
    selectedItem = null;

    fixState = Service2.isSupported(type) ? 
            -1 : (changed ? 1 : 0);    
    return true;
  }

  public Image iconFor(String name)
  {
    return IconLoader.loadIconStyled(IconLoader.displayConfig.smallIcon,Background.WHITE, name);
  }
  
  public void drawIcon(Graphics g, int state, int offsetX,int offsetY)
  {

    // Not selectable forces state -1, which shows the map icon; states 1 to 4 pick that level, any
    // other non-negative state level 0.
    if (!visible)
    {
        state = -1;
    }
    Image icon;
    final boolean showSatPixmap = enabled;
    if (showSatPixmap)
    {      
      if (state >= 0)
      {
        switch (state)
        {
          case 1:
            icon= iconFor("sat_level_1_rec.svg");
            break;
          case 2:
            icon= iconFor("sat_level_2_rec.svg");
            break;
            
          case 3:
            icon= iconFor("sat_level_3_rec.svg");
            break;
            
          case 4:
            icon= iconFor("sat_level_4_rec.svg");
            break;
            
          default:
            icon= iconFor("sat_level_0_rec.svg");
        }
      }
      else
      {
        icon= iconFor("map_level.svg");
      }
    }
    else
    {
      if (state >= 0)
      {
        switch (state)
        {
          case 1:
            icon= iconFor("sat_level_1.svg");
            break;
          case 2:
            icon= iconFor("sat_level_2.svg");
            break;
            
          case 3:
            icon= iconFor("sat_level_3.svg");
            break;
            
          case 4:
            icon= iconFor("sat_level_4.svg");
            break;
            
          default:
            icon= iconFor("sat_level_0.svg");
        }
      }
      else
      {
        icon= iconFor("map_level.svg");
      }
    }
    
    if (icon != null)
    {
      // The icon starts half its width left of offsetX, and y is half of offsetY minus the icon
      // height, e.g. offsetY 100 and icon 40 give 30.
      int offx = offsetX - icon.getWidth() / 2;
      g.drawImage(icon, offx, (offsetY - icon.getHeight()) / 2, 17);
    }
  }

  public int getHeight()
  {
      return frame.getHeight();
  }

  /**
   * Synchronized with layoutText, so the slot arrays and heights are not replaced mid-paint.
   */
  @Override
  public synchronized boolean draw(Graphics uic)
  {
    // draw background
    String testString =  lines[0] == null ? null : lines[0][0];

    int padding = MIDlet.dpToPx(5);
    int deltaY = padding;
    final int selX = selectionListener != null ? (int) 
      selectionListener.x : 0;
    int selY = selectionListener != null ? (int) 
      selectionListener.y : 0;
    // draw simple
    frame.paint(uic,selX + margin + MIDlet.dpToPx(10), deltaY + selY, 
       paneHeight - 2 * margin - MIDlet.dpToPx(20)  - 2* selX, lineHeights[0]);
    
    // The top frame is inset by margin plus 10 dp per side and by selX, e.g. paneHeight 480,
    // margin 48, 20 dp = 40 px, selX 0 give width 344; left is the centre used for text.
    int left = paneHeight / 2;
    uic.setColor(DisplayManager.backgroundColor);
    // Without a second row only the first string of slot 0 is drawn; otherwise the order is the
    // title when fixState is 0, the coordinate when pos_on_top is set and one exists, else the
    // logo with the satellite icon.
    if (lines[1] == null)
    {
      int height = minHeight;

      Font toUse = lineFonts[0];
      uic.setFont(toUse);
      if (testString != null)
      {
        uic.drawString(testString, left, deltaY + (height  
        - toUse.getHeight()) / 2 + selY, 17);          
      }
      else 
      {          
        if (fixState == 0)
        {
          uic.drawString(title, paneHeight / 2, deltaY 
            + (height - toUse.getHeight()) / 2  + selY, 17);          
        }
        else
        {            
          if (posOnTop && selectedObject != null)
          {
            uic.setFont(TEXT_FONT);
            uic.drawString(CoordinateText.toShortWithAltitude(selectedObject), left,
             padding  * 2 + (height - SMALL_FONT.getHeight()) / 2  + selY, 
             17);            
          }
          else
          {          
            Image icon  = IconLoader.loadImage("apemap.png");
            int leftOffset = (paneHeight - icon.getWidth()) / 2;
            uic.drawImage(icon, left, selY + (height - icon.getHeight()) / 2
              + padding, 17);               
            drawIcon(uic,fixState, leftOffset, padding * 2 + height);
          }
        }
      }
    }
    else
    {
      // The second frame sits below the top row and covers the summed heights of the remaining
      // slots plus one sixth, e.g. 60 px of text gives a 70 px frame.
      int lineHeight = 0;
      for (int i = 1; i < lines.length; ++ i)
      {
        lineHeight += lineHeights[i];
      }
      int offset = lineHeight / 6;
      frame.paint(uic,selX + padding, lineHeights[0] + 2 * padding
      + selY, paneHeight - 2 * padding - 2 * selX, lineHeight + offset); 
      uic.setColor(DisplayManager.backgroundColor);
      lineHeight = 0;
      Font toUse;
      int offsetErr = 2 * padding;
      // Slot 0 strings are centred and advance by the top-row height; slot 1 strings are
      // left-aligned at the padding and advance by the font height; a null entry ends that slot.
      for (int k = 0; k < lines.length; ++ k)
      {
        if (lines[k] != null)
        {
          for (int l = 0; l < lines[k].length; ++ l)
          {
            String text = lines[k][l];
            if (text != null)
            {
              toUse = lineFonts[k];
              uic.setFont(toUse);
              if (k == 0) // if it is first line
              {
                  if (text != null)
                  {
                    uic.drawString(text.trim(), left, lineHeight + offsetErr
                    + selY, 17);                      
                  }
                  lineHeight += lineHeights[k];                
              }
              else
              {
                uic.drawString(text.trim(), offsetErr + (lineHeights[0] - toUse.getHeight()) / 2, 
                lineHeight + offsetErr + selY, 
                20);                                  
                lineHeight += toUse.getHeight();
              }
            }
            else
            {
              break;
            }
          }          
        }
        else
        {               
          // An empty top slot gets the same title, coordinate or logo fallback as the single-row
          // case.
          if (k == 0) // if it is first line
          {
            if (fixState == 0)
            {
              toUse = lineFonts[0];
              uic.setFont(toUse);
              uic.drawString(title, left,  deltaY + (lineHeights[0] - toUse.getHeight()) / 2 + selY, 17);          
            }
            else
            {            
              if (posOnTop && selectedObject != null)
              {
                uic.setFont(TEXT_FONT);
                String str = CoordinateText.toShortWithAltitude(selectedObject);
                int width = TEXT_FONT.stringWidth(str);
                int offx = (paneHeight - width) / 2;
                uic.drawString(str, left,  padding * 2 + (lineHeights[0] - SMALL_FONT.getHeight()) / 2 + selY, 17);
              }
              else
              {            
                Image ico_ape = IconLoader.loadImage("apemap.png");
                int offx = (paneHeight - ico_ape.getWidth()) / 2;
                uic.drawImage(ico_ape, left, selY + (lineHeights[0] - ico_ape.getHeight()) / 2
                  + padding, 17);
                drawIcon(uic,fixState, offx, lineHeights[0] + offsetErr + selY);
              }
            }
            lineHeight += lineHeights[0];
          }
        }
      }
    }

    return true;
  }  

  private synchronized void layoutText(String str, int index, boolean forDisplay)
  {
    if (str != null)
    {
      int textLen = str.length();
      // Short display text stays on one line: up to maxShortChars uses SMALL_FONT, unless slot 0
      // already uses TEXT_FONT, which keeps its font and height; longer text uses TEXT_FONT.
      if (forDisplay && textLen < maxTextChars)
      {
          lines[index] = index == 0 ? singleLine :
            new String[1];
          lines[index][0] = str.replace('_',' ');
          if (textLen <= maxShortChars)
          {
            if (index == 0 && lineFonts[index] == TEXT_FONT)
            {
                  //nothing to do
            }
            else
            {
              lineFonts[index] = SMALL_FONT;
              this.lineHeights[index] = SMALL_FONT.getHeight();
            }
          }
          else if (textLen <= maxTextChars)
          {
            lineFonts[index] = TEXT_FONT;
            this.lineHeights[index] = TEXT_FONT.getHeight();
          }
          else
          {
            lines[index] = null;
            lineHeights[index] = 0;
          }
          // Returns before the minHeight floor at the end, so a short top-row text can leave
          // lineHeights[0] at a bare font height.
          return;


      }
      int lineHeight;

      // Long text uses TEXT_FONT when it exceeds six times maxShortChars, e.g. with 62 a length of
      // 434 or more.
      if (textLen / maxShortChars > 6)
      {
        lineFonts[index] = TEXT_FONT;
        lineHeight = TEXT_FONT.getHeight();
      }
      else
      {
        lineFonts[index] = SMALL_FONT;
        lineHeight = SMALL_FONT.getHeight();
      }
      DelimitedTokenizer tok = new DelimitedTokenizer(str.trim(),
              " -,\n",true);                  

      StringBuffer tmp = new StringBuffer();
      lineHeights[index] = 0;
      int width = 0;
      // Wrap width is paneHeight less 16 px; token widths are summed until it is passed.
      int maxWidth = paneHeight - 16;
      DynamicArray<String> strList = new DynamicArray<>();
      boolean space = false;
      while (tok.hasMoreTokens())
      {
        String next = tok.next();
        boolean lastSpace = space;
        // A token ending in <br> loses that tag and forces a break before the next token.
        space = next.endsWith("<br>");
        if (space)
        {
          next = next.substring(0,next.length() - 4);
        }
        int lineWidth = lineFonts[index].stringWidth(next);
        width += lineWidth;

        // A flush starts the next line with the current token's width, since that token goes into
        // the new buffer.
        if (width > maxWidth || lastSpace)
        {
          strList.add(tmp.toString().replace('_',' '));
          lineHeights[index] += lineHeight;
          tmp = new StringBuffer();
          width = lineWidth;
        }
        tmp.append(next);
        
      }

      // The remainder becomes the last line; each line adds one font height, e.g. three 14 px
      // lines give 42.
      if (tmp.length() > 0)
      {
        strList.add(tmp.toString().replace('_',' '));
        lineHeights[index] += lineHeight;
      }

      lines[index] = strList.toArray(new String[strList.size()]);
    }
    else
    {
      // Null text empties the slot and zeroes its height.
      lines[index] = null;
      lineHeights[index] = 0;
    }
    if (minHeight > (lineHeights[0]))
    {
      lineHeights[0]  = minHeight;
    }    
  }

  @Override
  public boolean onPress(int wx, int wy)
  {
    // Presses and releases both return false, so touches are never consumed here.
    return false;
  }

  @Override
  public boolean onRelease(int wx, int wy)
  {
    return false;
  }
  
  @Override
  public String toString()
  {
    return "infoPane";
  }

}
