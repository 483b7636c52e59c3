package shared.onyx.airspace.loader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import lombok.SneakyThrows;
import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.airspace.model.AirspaceVolume;
import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.Projection;
import shared.onyx.geometry.Point;
import shared.onyx.geometry.Polygon;
import shared.onyx.logging.Log2;
import shared.onyx.style.StyleSheet;
import shared.onyx.style.StyleSource;
import shared.onyx.util.DynamicArray;

/**
 * Reads an OpenAir airspace file into AirspaceVolume features. Each "AC" record starts an
 * airspace; "AN" names it, "AL"/"AH" give its floor and ceiling, and its outline comes from "DP"
 * points or from a circle ("V X=" centre, "DC" radius in nautical miles). Comment lines start with
 * '*'; other records are skipped. An airspace with fewer than three outline points is dropped.
 * Everything is read in the constructor; next() only walks the result.
 */
public class OpenAirLoader extends AirspaceLoaderBase implements AirspaceSource
  {
   /**
    * Outline points used for a circle.
    */
   private static final int CIRCLE_POINTS = 36;

   private StyleSource styles;
   private Projection transform;

   public DynamicArray<AirspaceFeature> symbols = new DynamicArray<>();
   private Enumeration<AirspaceFeature> symbolIterator;

   // state of the airspace being read
   private AirspaceVolume current;
   private DynamicArray<Point> outline;
   private Coordinate centre;

   public OpenAirLoader(StyleSource styles,String path,Projection transform) throws Exception
     {
      this.styles = styles;
      this.transform = transform;
      new FileTask(path)
        {
         @Override
         @SneakyThrows
         protected void process(InputStream in,OutputStream out,Object argument)
           {
            LineReader reader = new LineReader(in);
            String line;
            while ((line = reader.readLine()) != null) readLine(line.trim());
           }
        }.execute3();
      finishAirspace();
     }

   @Override
   public AirspaceFeature next()
     {
      if (symbolIterator == null) symbolIterator = symbols.elements();
      if (symbolIterator.hasMoreElements()) return(symbolIterator.nextElement());
      return(null);
     }

   private void readLine(String line) throws Exception
     {
      if (line.length() < 2 || line.charAt(0) == '*') return;
      int space = line.indexOf(' ');
      String key = (space < 0 ? line : line.substring(0,space)).toUpperCase();
      String value = space < 0 ? "" : line.substring(space + 1).trim();

      if (key.equals("AC"))
        {
         finishAirspace();
         current = new AirspaceVolume();
         outline = new DynamicArray<Point>();
         centre = null;
         current.setAirspaceClass(value);
         current.type = value;
         current.geometry = StyleSheet.getLineStyle(styles,value);
         return;
        }
      if (current == null) return;
      try
        {
         if (key.equals("AN"))
           {
            current.setAirspaceName(value);
            current.name = value;
            current.label = value;
           }
         else if (key.equals("AL")) current.setLowerText(normalizeHeight(value));
         else if (key.equals("AH")) current.setUpperText(normalizeHeight(value));
         else if (key.equals("DP")) addPoint(parseCoordinate(value));
         else if (key.equals("V") && value.toUpperCase().startsWith("X="))
           {
            centre = parseCoordinate(value.substring(2).trim());
           }
         else if (key.equals("DC") && centre != null) addCircle(centre,Double.parseDouble(value));
        }
      catch (RuntimeException ex)
        {
         Log2.error("OpenAirLoader: skipped \"" + line + "\": " + ex.getMessage());
        }
     }

   /**
    * Brings the usual OpenAir heights into the forms AirspaceVolume reads: "FL95" becomes
    * "FL 95", "1500ft MSL" becomes "1500 msl", "GND" and "SFC" become "0 agl", "UNL" becomes
    * "UNLTD".
    */
   static String normalizeHeight(String text)
     {
      String value = text.trim().toUpperCase();
      if (value.equals("GND") || value.equals("SFC")) return("0 agl");
      if (value.startsWith("UNL")) return("UNLTD");
      if (value.startsWith("FL")) return("FL " + value.substring(2).trim());
      String datum = value.endsWith("AGL") ? "agl" : "msl";
      if (value.endsWith("AGL") || value.endsWith("MSL")) value = value.substring(0,value.length() - 3).trim();
      if (value.endsWith("FT")) value = value.substring(0,value.length() - 2).trim();
      else if (value.endsWith("F")) value = value.substring(0,value.length() - 1).trim();
      return(value + " " + datum);
     }

   /**
    * Reads "48:12:30 N 011:30:00 E" (also "48:12.5N 11:30.2E"): degrees, minutes and optional
    * seconds, each followed by its hemisphere letter.
    */
   static Coordinate parseCoordinate(String text)
     {
      String value = text.toUpperCase();
      int ns = Math.max(value.indexOf('N'),value.indexOf('S'));
      int ew = Math.max(value.indexOf('E'),value.indexOf('W'));
      if (ns < 0 || ew < ns) throw new IllegalArgumentException("Bad coordinate \"" + text + "\"");
      double latitude = Coordinate.parseLooseDegrees(value.substring(0,ns).trim());
      double longitude = Coordinate.parseLooseDegrees(value.substring(ns + 1,ew).trim());
      if (value.charAt(ns) == 'S') latitude = -latitude;
      if (value.charAt(ew) == 'W') longitude = -longitude;
      return(new Coordinate(latitude,longitude,0.0f));
     }

   private void addPoint(Coordinate c)
     {
      double latitude = c.getLatitude();
      double longitude = c.getLongitude();
      if (transform != null)
        {
         double[] projected = transform.project(latitude,longitude);
         latitude = projected[0];
         longitude = projected[1];
        }
      outline.append(new Point(longitude,latitude));
     }

   /**
    * A circle of the given radius in nautical miles, as a polygon.
    */
   private void addCircle(Coordinate c,double radiusNm)
     {
      double radiusLat = radiusNm / 60.0;
      double radiusLon = radiusLat / Math.cos(Math.toRadians(c.getLatitude()));
      for (int i = 0;i < CIRCLE_POINTS;i++)
        {
         double angle = 2 * Math.PI * i / CIRCLE_POINTS;
         addPoint(new Coordinate(c.getLatitude() + radiusLat * Math.cos(angle),c.getLongitude() + radiusLon * Math.sin(angle),0.0f));
        }
     }

   private void finishAirspace()
     {
      if (current != null)
        {
         if (outline.size() >= 3)
           {
            current.setSource(new Polygon(outline));
            symbols.append(current);
           }
         else
           {
            Log2.error("OpenAirLoader: airspace \"" + current.name + "\" has no outline");
           }
        }
      current = null;
     }
  }
