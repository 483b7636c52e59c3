/*
 * An axis-aligned latitude/longitude rectangle, stored as four double sides in west, south, east,
 * north order. It can be built from four values, from a center and a half-size, from a comma
 * string, or from four binary coordinates. extendTo grows the box, and empty() gives an inverted
 * start so the first point sets every side. write emits four floats. toKeyString emits rounded
 * millidegrees, which parse reads back because the fields contain no dot.
 */
package shared.onyx.geo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;

public class BoundingBox
{
  /**
   * A null reference, unlike empty(), which returns an inverted but real box.
   */
  public static final BoundingBox EMPTY = null;

  private double west;
  private double south;
  private double east;
  private double north;

  public BoundingBox(double westIn, double southIn, double eastIn, double northIn)
  {
    this.west = westIn;
    this.south = southIn;
    this.east = eastIn;
    this.north = northIn;
  }

  public static BoundingBox empty()
  {
    // Every side starts at the opposite extreme, so the first extendTo(10, 50) sets west=east=10
    // and south=north=50. Until then, containsPoint is false for every point.
    return new BoundingBox(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
  }

  /**
   * Returns a copy and leaves the receiver unchanged. After it, west<=east and south<=north, which
   * removes the inverted cases that containsPoint and TileScheme.tilesForBounds treat specially.
   */
  public BoundingBox normalized()
  {
    BoundingBox result = new BoundingBox(this.west, this.south, this.east, this.north);
    if (result.east < this.west)
    {
      result.east = this.west;
      result.west = this.east;
    }

    if (result.north < this.south)
    {
      result.north = this.south;
      result.south = this.north;
    }

    return result;
  }

  public void extendTo(double longitude, double latitude)
  {
    // Each side is tested on its own, so one call can move both a minimum and a maximum only while
    // the box is still inverted.
    if (latitude > this.north)
    {
      this.north = latitude;
    }

    if (latitude < this.south)
    {
      this.south = latitude;
    }

    if (longitude > this.east)
    {
      this.east = longitude;
    }

    if (longitude < this.west)
    {
      this.west = longitude;
    }
  }

  public Coordinate northWestCorner()
  {
    // Coordinate takes latitude first, then longitude and altitude, as center() also does.
    return new Coordinate(this.north, this.west, 0.0F);
  }

  public Coordinate southEastCorner()
  {
    return new Coordinate(this.south, this.east, 0.0F);
  }

  public Coordinate center()
  {
    double lat = (this.south + this.north) / 2.0;
    double lon = (this.west + this.east) / 2.0;
    return new Coordinate(lat, lon, 0.0F);
  }

  public BoundingBox(String areadata)
  {
    // Throws RuntimeException for fewer than four comma fields, and NumberFormatException for
    // unparsable numbers.
    parse(areadata);
  }

  public BoundingBox(DataInputStream reader, boolean readDouble) throws IOException
  {
    // Reads in the same side order write uses, but write always emits floats, so its output must
    // be read with readDouble false.
    this.west = this.readCoord(reader, readDouble);
    this.south = this.readCoord(reader, readDouble);
    this.east = this.readCoord(reader, readDouble);
    this.north = this.readCoord(reader, readDouble);
  }

  public boolean contains(Coordinate coord)
  {
    if (coord == null)
    {
      return false;
    }

    double latitude = coord.getLatitude();
    double longitude = coord.getLongitude();
    // A null coordinate is never contained; otherwise the check delegates with longitude first.
    return this.containsPoint( longitude, latitude );
  }

  public boolean containsPoint( double longitude, double latitude )
  {
    // With south greater than north, the latitude test uses the range north..south instead. The
    // longitude test is always west..east, so west=10, east=5 contains no point.
    if (this.south > this.north)
    {
      return (this.west <= longitude && longitude <= this.east) && (this.north <= latitude && latitude <= this.south);

      // this will only be the case if all latitude points are south, indicating
      // a wrap
    }

    return (this.west <= longitude && longitude <= this.east) && (this.south <= latitude && latitude <= this.north);
  }

  public boolean approxEquals(BoundingBox other, float withinKm)
  {
    if (other == null)
    {
      return false;
    }

    // withinKm is passed unchanged as the tolerance to MathUtil.isWithin, and all four sides must
    // pass.
    return MathUtil.isWithin(this.west, other.west, withinKm) &&
      MathUtil.isWithin(this.south, other.south, withinKm) &&
      MathUtil.isWithin(this.east, other.east, withinKm) &&
      MathUtil.isWithin(this.north, other.north, withinKm);
  }

  private float readCoord(DataInputStream reader, boolean readDouble) throws IOException
  {
    if (readDouble)
    {
      // Eight bytes are passed through MathUtil.interleaveBits before being read as a double. The
      // result is narrowed to float either way, so double input keeps only float precision.
      long swapped = reader.readLong();
      long value = MathUtil.interleaveBits(swapped);
      double doubleValue = Double.longBitsToDouble(value);
      float floatValue = (float)doubleValue;
      return floatValue;

    } else
    {
      // Reads four bytes, matching one value from write.
      return reader.readFloat();
    }
  }

  /**
   * Create a bounding box centered on the provided coordinate, that is the
   * specified number of degrees from the center to any side of the box.
   */
  public BoundingBox(Coordinate center, double sizeDegrees)
  {
    super();
    // sizeDegrees is half the side. Center lat 47, lon 11 with size 0.5 gives west 10.5, east
    // 11.5, south 46.5, north 47.5, with no clamping at the poles or at 180.
    this.west = center.getLongitude() - sizeDegrees;
    this.east = center.getLongitude() + sizeDegrees;
    this.south = center.getLatitude() - sizeDegrees;
    this.north = center.getLatitude() + sizeDegrees;
  }

  public void write(DataOutputStream out) throws IOException
  {
    // Sixteen bytes in west, south, east, north order, each narrowed to float.
    out.writeFloat((float)this.west);
    out.writeFloat((float)this.south);
    out.writeFloat((float)this.east);
    out.writeFloat((float)this.north);
  }

  private static double scaledToDegrees(int magnatude)
  {
    // millidegrees are being converted to degrees
    return (double)magnatude / 1000.0;
  }

  @Override
  public String toString()
  {
    return this.west + ", " + this.south + ", " + this.east + ", " + this.north;
  }

  public String sizeDescription()
  {
    // Width is measured along the north edge and height along the west edge. Each distance is cast
    // to int before dividing by 1000, so fractions are truncated.
    Coordinate southBoun = new Coordinate(south, west, 0.0F);
    Coordinate northBoun = new Coordinate(north, west, 0.0F);

    int widthKm = (int)northBoun.distanceWithAltitude(new Coordinate(north, east, 0.0F)) / 1000;
    int heightKm = (int)southBoun.distanceWithAltitude(northBoun) / 1000;
    return widthKm + "x" + heightKm + "km";
  }

  public String toKeyString()
  {
    // move degrees to millidegrees by multiplying by 1000, rounding to the
    // nearest
    // integer, and converting to a string
    return new StringBuffer().append( toScaledInt( west ) ).append( "," ).append( toScaledInt( south ) ).append(",").append( toScaledInt( east ) ).append( "," ).append( toScaledInt( north )).toString();
  }

  private static int toScaledInt( double value )
  {
    return (int)(1000 * value+0.5);
  }

  public void parse(String areadata)
  {
    // At most four fields; extra commas stay inside the last field.
    String[] coords = StringUtil.splitLimited( areadata, ',', 4);
    if( coords.length < 4 )
    {
      throw new RuntimeException( "BoundingBox: Invalid String \"" + areadata + "\"!" );
    }

    // Only the first field decides the branch for all four. "8544,47123,9000,48000" gives 8.544,
    // 47.123, 9.0, 48.0, while "8,47.5,9,48" reaches Integer.valueOf("47.5") and throws.
    if( coords[0].indexOf( '.' ) == -1 )
    {
      this.west = scaledToDegrees( Integer.valueOf( coords[0] ).intValue() );
      this.south = scaledToDegrees( Integer.valueOf( coords[1] ).intValue() );
      this.east = scaledToDegrees( Integer.valueOf( coords[2] ).intValue() );
      this.north = scaledToDegrees( Integer.valueOf( coords[3] ).intValue() );
    }
    else
    {
      this.west = Double.valueOf( coords[0]);
      this.south = Double.valueOf( coords[1]);
      this.east = Double.valueOf( coords[2]);
      this.north = Double.valueOf( coords[3]);
    }
  }

  /**
   * @return the south
   */
  public double getSouth()
  {
    return this.south;
  }

  /**
   * @return the north
   */
  public double getNorth()
  {
    return this.north;
  }

  /**
   * @return the west
   */
  public double getWest()
  {
    return this.west;
  }

  /**
   * @param west the west to set
   */
  public void setWest(double west)
  {
    this.west = west;
  }

  /**
   * @return the east
   */
  public double getEast()
  {
    return this.east;
  }

  /**
   * @param east the east to set
   */
  public void setEast(double east)
  {
    this.east = east;
  }

  public void shift(double latDelta, double longDelta)
  {
    // Moves all four sides by the same amount, with no wrapping at the poles or at 180.
    this.south += latDelta;
    this.north += latDelta;
    this.west += longDelta;
    this.east += longDelta;
  }

  public static BoundingBox create(double south, double north, double west, double east)
  {
    // Takes its arguments as south, north, west, east and reorders them for the constructor.
    return new BoundingBox(west, south, east, north);
  }
}
