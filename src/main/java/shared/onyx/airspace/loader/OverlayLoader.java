/*
 * Turns an INI-style overlay file into airspace features held in memory for drawing. The
 * constructor reads the "Overlay" section's symbol count, then walks the sections "Symbol 1" to
 * "Symbol N" in order and sends each one to readSymbol, which picks a reader by its "Typ" value.
 * Those readers build the geometry through readPoints or readPoint and the styles through
 * readColorStyle, readAreaStyle and resolveColor, which all draw on the combined style source. The
 * finished features sit in the public symbols array and next() hands them out one at a time.
 */
package shared.onyx.airspace.loader;

import java.util.Enumeration;
import java.util.Hashtable;

import shared.onyx.airspace.model.AirspaceArea;
import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.airspace.model.AirspaceLabel;
import shared.onyx.airspace.model.AirspaceLinked;
import shared.onyx.airspace.model.AirspaceSegment;
import shared.onyx.airspace.model.AirspaceSegmentAlt;
import shared.onyx.style.FillStyle;
import shared.onyx.style.LineStyle;
import shared.onyx.style.NamedStyle;
import shared.onyx.style.StyleChain;
import shared.onyx.style.StyleSheet;
import shared.onyx.style.StyleSource;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.Projection;
import shared.onyx.geo.Waypoint;
import shared.onyx.logging.Log2;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.IniFile;

public class OverlayLoader extends AirspaceLoaderBase implements AirspaceSource
  {
   static int count;
   
   /**
    * Passed as the asFill argument of resolveColor: true makes it prefer a named style's fill
    * colour, false its line colour.
    */
   private static boolean areaFlag = true;
   private static boolean lineFlag = false;
   
   private Enumeration<AirspaceFeature> symbolIterator;
   /**
    * Keyed by a text naming a style code that has no special handling (for example "StrichArt:
    * 3"), with the number of times that code was seen.
    */
   public Hashtable                    counters = new Hashtable();
   
   private Projection transform;
   private StyleSource styles;
   
   public DynamicArray<AirspaceFeature> symbols;
   
   private static LineStyle createColorStyle(int index)
     {
      LineStyle style = new LineStyle();
      style.color = index;
      style.width = 1;
      
      return style;
     }
   
   public OverlayLoader(StyleSource styles,String path,Projection transform) throws Exception
     {
      this.transform = transform;
      // The caller's styles are listed ahead of the built-in Color1..Color9 sheet, so a lookup of
      // a colour name can still find an entry when the caller's source defines none.
      this.styles = new StyleChain(new StyleSource[] { styles,createDefaultStyles() });
      
      symbols = new DynamicArray<>();
      
      long time0 = System.currentTimeMillis();

      IniFile ini = new IniFile(path);

      long time1 = System.currentTimeMillis();
      
      long time2 = System.currentTimeMillis();
      
      IniFile.Section symbolList = ini.getSection("Overlay");
      if (symbolList == null) throw new Exception("Section \"Overlay\" not found!");
      
      // A missing count gives 0, and then the loop reads no symbol sections at all.
      int maxSymbols = symbolList.getInt("Symbols",0);

      for (int symbolIndex=0;symbolIndex<maxSymbols;symbolIndex++)
        {
         // Section numbering starts at 1, so with Symbols=3 the sections read are "Symbol 1",
         // "Symbol 2" and "Symbol 3"; a gap in that numbering aborts the whole load.
         String sectionName = "Symbol " + (symbolIndex + 1);
         IniFile.Section symbolSection = ini.getSection(sectionName);
         if (symbolSection == null)
           {
            throw new Exception("Symbol section not found \"" + sectionName + "\"!");
           }

         AirspaceFeature feature = readSymbol(symbolSection);
         // readSymbol returns null for an unsupported type, so that symbol is dropped, but its
         // number is still used up.
         if (feature != null)
           {
            feature.name = sectionName;
            String label = symbolSection.getString("id", null);
            if ((label != null) && (label.length() > 0)) feature.label = label;
            feature.type = sectionName;
            this.symbols.append(feature);
           }

        }
      
      long time3 = System.currentTimeMillis();
     }
   
   /**
    * Creates the enumeration on the first call only; once it is used up every later call returns
    * null.
    */
   @Override
   public AirspaceFeature next()
     {
      if (symbolIterator == null) symbolIterator = symbols.elements();  
      
      if (symbolIterator.hasMoreElements()) return (symbolIterator.nextElement());
      
      return null; 
     }
   
   private Waypoint[] readPoints(IniFile.Section section)
     {
      DynamicArray<AirspaceSegment> segments = new DynamicArray<>();

      // Point keys are numbered from 0 (XKoord0, YKoord0, ...), not from 1 like the symbol
      // sections; a missing coordinate reads as 0.0.
      int maxPoints = section.getInt("Punkte",0);
      Waypoint[] points = new Waypoint[maxPoints];
      for (int pointIndex=0;pointIndex < maxPoints;pointIndex++)
        {
         double xcoord = section.getDouble("XKoord" + pointIndex,0.0d);
         double ycoord = section.getDouble("YKoord" + pointIndex,0.0d);;
         
         if (transform != null)
           {
            // When a projection is given, the stored x/y pair is replaced by the first and second
            // values it returns.
            double[] latLong = transform.project(xcoord,ycoord);
            xcoord = latLong[0];
            ycoord = latLong[1];
           }
         
         // Coordinate gets the y value first and the x value second.
         points[pointIndex] = new Waypoint(new Coordinate(ycoord,xcoord,0.0f));
        }
      
      return(points);
     }
   
   static Waypoint[] readPoint(IniFile.Section section)
     {
      double xcoord = section.getDouble("XKoord",0.0d);
      double ycoord = section.getDouble("YKoord",0.0d);
      
      return new Waypoint[] { new Waypoint(new Coordinate(ycoord,xcoord,0.0f)) };
     }
   
   private void countUse(String name)
     {
      // Starts from 0 when the name has not been seen, so the first use stores 1 and a second use
      // of the same name stores 2.
      Integer useCount = (Integer)counters.get(name);
      int count = (useCount != null) ? useCount.intValue() : 0;
      counters.put(name,new Integer(++count));
     }
           
   private LineStyle readColorStyle(IniFile.Section section) throws Exception
     {
      LineStyle style = new LineStyle();
      
      style.color = resolveColor
                      (section.getInt("Col",1),lineFlag); // NamedColor
      // Size is stored offset by 100: the default 103 gives a width of 3, and Size=101 gives 1.
      style.width = section.getInt("Size",103) - 100;
      
      styles.applyLineStyle(style);

      // Only Art=1 is accepted as is; any other value is tallied in counters and the style is
      // returned unchanged.
      int strichArt = section.getInt("Art",1);  
      switch (strichArt)
        {
         case 1:
           {
            // durchgezogen

            break;
           }
         default:
           {
            countUse("StrichArt: " + strichArt);
            break;
           }
        }
      return(style);
     }
   
   private FillStyle readAreaStyle(IniFile.Section section) throws Exception
     {
      FillStyle style = new FillStyle();
      
      style.color =  resolveColor(section.getInt("Col",1),areaFlag); // NamedColor
      
      styles.applyFillStyle(style);

      int areaStyle = section.getInt("Area",1);  
      switch (areaStyle)
        {
         case 1:
           {
            // Area=1 means no fill, so the caller gets null even though a colour was resolved and
            // applied above.
            style = null;
            
            break;
           }
         case 2:
           {
            // durchgezogen

            break;
           }
         default:
           {
            // Unknown area codes are tallied but keep the resolved fill.
            countUse("Art: " + areaStyle);
            break;
           } 
        }
      return(style);
     }
   
   private AirspaceLabel readTextSymbol(IniFile.Section section) throws Exception
     {
      AirspaceLabel symbol = new AirspaceLabel();
      
      symbol.points = readPoint(section);
      symbol.index = resolveColor(section.getInt("Col",1),lineFlag); // NamedColor
      symbol.label2  = section.getString("Text","");
      // Size is offset by 100 here too: the default 140 gives 40, and a Size below 100 (for
      // example 90, giving -10) is reset to 40.
      symbol.weight  = section.getInt("Size",140) - 100;  
      if (symbol.weight < 0) symbol.weight = 40;
      
      // Dir is stored offset by 100, so the default of 100 gives 0.
      symbol.radius = section.getInt("Dir",100) - 100;  
      
      return(symbol);
     }
   
   private AirspaceLinked readAreaSymbol(IniFile.Section section) throws Exception
     {
      AirspaceLinked symbol = new AirspaceLinked();
      
      symbol.points = readPoints(section);
      symbol.geometry = readColorStyle(section);
      
      return(symbol);
     }
   
   private AirspaceArea readLineSymbol(IniFile.Section section) throws Exception
     {
      AirspaceArea symbol = new AirspaceArea();
      
      symbol.points = readPoints(section);
      symbol.geometry = readColorStyle(section);
      symbol.fillStyle = readAreaStyle(section);
      
      return(symbol);
     }
   
   private AirspaceSegmentAlt readRectSymbol(IniFile.Section section) throws Exception
     {
      AirspaceSegmentAlt symbol = new AirspaceSegmentAlt();
      
      symbol.points = readPoint(section);
      symbol.geometry = readColorStyle(section);
      symbol.fillStyle = readAreaStyle(section);
      // Width and Height default to 20 and are stored in floor and ceiling.
      symbol.floor = section.getInt("Width",20);
      symbol.ceiling = section.getInt("Height",20);
      
      return(symbol);
     }
   
   private AirspaceSegment readEllipseSymbol(IniFile.Section section) throws Exception
     {
      AirspaceSegment symbol = new AirspaceSegment();
      
      symbol.points = readPoint(section);
      symbol.geometry = readColorStyle(section);
      symbol.fillStyle = readAreaStyle(section);
      symbol.floor = section.getInt("Width",20);
      symbol.ceiling = section.getInt("Height",20);
      
      return(symbol);
     }
   
   AirspaceFeature readSymbol(IniFile.Section section) throws Exception
     {
      int type = section.getInt("Typ",0);
      
      // Types 6 and 7 both go through readEllipseSymbol; any other value is logged and yields
      // null.
      switch (type)
        {
         case 2: // text
           {
            return(readTextSymbol(section));
           }
         case 3: // area
           {
            return(readAreaSymbol(section));
           }
         case 4: // line
           {
            return(readLineSymbol(section));
           }
         case 5: // rect
           {
            return(readRectSymbol(section));
           }
         case 6: // ellipse
           {
            return(readEllipseSymbol(section));
           }
         case 7: // circle
           {
            return(readEllipseSymbol(section));
           }
         default:
           {
            Log2.error("OvlLoader: Unsupported type \"" + type + "\"!");
        
            break;
           }
        }
      return(null);
     }
   
   /**
    * Only indexes 1 to 9 are looked up as named styles "Color1".."Color9"; any other value is
    * returned unchanged as the colour itself, so Col=12 gives 12. For a named index with asFill
    * false, the line colour wins; with asFill true, the fill colour wins; either way it falls back
    * to the line colour and finally to 0 when the style has neither.
    */
   private int resolveColor(int index,boolean asFill) throws Exception
     {
      if ((index >= 1) && (index <= 9))
        {
         String styleName = "Color" + index;
         NamedStyle colorStyle = styles.getStyle(styleName);
         // A name in 1..9 that no style source defines is a hard error that stops the load.
         if (colorStyle == null) throw new Exception("No drawing style found \"" + styleName + "\"!");
         
         LineStyle lineStyle = colorStyle.getLineStyle();
         if ((!asFill) && (lineStyle != null)) return(lineStyle.color);
         
         FillStyle fillStyle = colorStyle.getFillStyle();
         if ((asFill) && (fillStyle != null)) return(fillStyle.color);
         
         if (lineStyle != null) return(lineStyle.color);
                 
         return(0);
        }
      return(index);
     }
   
   private static StyleSheet createDefaultStyles()
     {
      // Each entry is a plain line style of width 1 with no fill style, so resolveColor falls back
      // to its line colour even when asFill is true.
      StyleSheet sheet = new StyleSheet();
      sheet.putStyle("Color1",createColorStyle(0xff0000),null);
      sheet.putStyle("Color2",createColorStyle(0x00ff00),null);
      sheet.putStyle("Color3",createColorStyle(0x0000ff),null);
      sheet.putStyle("Color4",createColorStyle(0xffff00),null);
      sheet.putStyle("Color5",createColorStyle(0x000000),null);
      sheet.putStyle("Color6",createColorStyle(0xffffff),null);
      sheet.putStyle("Color7",createColorStyle(0x000000),null);
      sheet.putStyle("Color8",createColorStyle(0xff00ff),null);
      sheet.putStyle("Color9",createColorStyle(0x00ffff),null);
      return(sheet);
     }      
  }
