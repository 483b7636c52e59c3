/*
 * Reads a shapefile main file record by record and pairs each geometry with the next row of an
 * optional attribute table. The constructor consumes the 100-byte file header. Each readShape call
 * then reads an 8-byte record header, picks a ShapeRecord subclass from the shape type, decodes
 * the geometry through that subclass, and passes every Point through the projection if one is set.
 * Because attributes come from the next DbfReader.readRecord call, the .shp and .dbf rows stay
 * matched only while both are read strictly in step.
 */
package shared.onyx.shapefile;

import java.io.IOException;

import shared.onyx.file.BinaryReader;
import shared.onyx.file.RandomAccessSource;
import shared.onyx.geo.Projection;
import shared.onyx.logging.Log2;

public class ShapeReader
{
  public ShapeFileHeader header   = new ShapeFileHeader();
  private BinaryReader input;
  /**
   * Null when no attribute source was given, in which case every shape's attributes stay null.
   */
  private DbfReader dbfReader;
  private Projection projection;

  public ShapeReader(RandomAccessSource shapis,RandomAccessSource dbfis)
    throws IOException
  {
    this.input = new BinaryReader(shapis);
    this.header.read(input);
    if(dbfis != null)
      this.dbfReader  = new DbfReader(dbfis);
  }

  /**
   * Any exception is logged and null is returned, so null means either end of input or a failed
   * record.
   */
  public ShapeRecord readShape()
  {
    try
    {
      if(input.isEof() == true)
        return null;
      ShapeRecordHeader header  = new ShapeRecordHeader();
      header.read(input);
      ShapeRecord shape         = createShapeRecord(header);
      // The record header has already consumed the shape type int, so each subclass starts reading
      // right after it.
      shape.read(input,projection);
      if(dbfReader != null)
      {
        try
        {
          // Read after the geometry so that the n-th shape receives the n-th attribute row; a
          // deleted or failed row leaves attributes null.
          shape.attributes      = dbfReader.readRecord();
        }
        catch(Exception e)
        {
          System.out.println("WARNING: "+e.getMessage());
          e.printStackTrace();
        }
      }
      return shape;
    }
    catch(Exception e)
    {
      Log2.error("readNextRecord",e);
    }
    return null;
  }

  /**
   * Applies only to shapes read after this call, because Point.read checks the projection as each
   * point is decoded.
   */
  public void setProjection(Projection projection)
  {
    this.projection   = projection;
  }

  /**
   * Rejects counts that would read past the record's content. Example: a PolyLine with 2 parts and
   * 10 points needs 44+8+160=212 bytes, where 44 is the type, the 32-byte box and the two counts.
   * The long arithmetic keeps a huge npoints from overflowing int.
   */
  private static void checkCounts(ShapeRecordHeader header, int fixedBytes, int nparts, int npoints)
    throws IOException
  {
    long needed = fixedBytes + 4L*nparts + 16L*npoints;
    if(nparts < 0 || npoints < 0 || needed > header.contentLength)
      throw new IOException("Invalid record, parts: "+nparts+" points: "+npoints+" content length: "+header.contentLength);
  }

  /**
   * Type codes 0, 1, 3, 5 and 8 map to record classes; any other code returns null.
   */
  private static ShapeRecord createShapeRecord(ShapeRecordHeader header)
  {
    switch(header.shapeType)
    {
      case 0 : return new NullRecord(header);
      case 1 : return new PointRecord(header);
      case 5 : return new Polygon(header);
      case 3 : return new PolyLine(header);
      case 8 : return new MultiPoint(header);
    }
    return null;
  }

  /**
   * Base class for one decoded record, holding its record header and optional attribute row; the
   * accessors return null, or "-1" for getFirstValue, when there is no attribute row.
   */
  public static abstract class ShapeRecord
  {
    public DbfReader.DbfRecord attributes;
    public ShapeRecordHeader header;

    protected ShapeRecord(ShapeRecordHeader header)
    {
      this.header = header;
    }
    public abstract void read(BinaryReader input, Projection projection)
      throws IOException;
    public String getFirstValue()
    {
      if(attributes != null)
        return attributes.getFieldValue(0);
      return "-1";
    }
    public String formatAttributes(String lineSeparator)
    {
      if(attributes != null)
        return attributes.formatRecord(lineSeparator);
      return null;
    }
    public String getAttribute(String name)
      throws Exception
    {
      if(attributes != null)
        return attributes.getFieldValue(attributes.requireFieldIndex(name));
      return null;
    }
  }

  public static class NullRecord extends ShapeRecord
  {
    public NullRecord(ShapeRecordHeader header)
    {
      super(header);
    }
    /**
     * A null shape's content is only the type int, which the record header already read.
     */
    public void read(BinaryReader input, Projection projection)
    {
    }
  }

  public static class PointRecord extends ShapeRecord
  {
    public Point point    = new Point();

    public PointRecord(ShapeRecordHeader header)
    {
      super(header);
    }
    public void read(BinaryReader input, Projection projection)
      throws IOException
    {
      point.read(input,projection);
    }
  }

  public static class PolyLine extends ShapeRecord
  {
    public int[] parts;
    public Point[] points;

    public PolyLine(ShapeRecordHeader header)
    {
      super(header);
    }

    public void read(BinaryReader input, Projection projection)
      throws IOException
    {
      //Skip bounding box!
      input.skip(32);
      int nparts    = input.readInt(false);
      int npoints   = input.readInt(false);
      // 44 covers the 4-byte shape type, the 32-byte box and the two counts; the parts entries
      // come next, then the points.
      checkCounts(header,44,nparts,npoints);
      parts         = new int[nparts];
      for(int i=0;i<nparts;i++)
        parts[i] = input.readInt(false);
      points        = new Point[npoints];
      for(int i=0;i<npoints;i++)
      {
        points[i] = new Point();
        points[i].read(input,projection);
      }
    }

    public String toString()
    {
      StringBuffer buffer   = new StringBuffer();
      buffer.append("("+getFirstValue()+")PolyLineRecord,");
      for(int i=0;i<parts.length;i++)
      {
        // Part i covers points from parts[i] up to the next part's start, or to the end for the
        // last part; e.g. parts [0,4] with 10 points print as "#0,4" and "#4,6".
        int epart       =   i < parts.length-1 ? parts[i+1] : points.length;
        buffer.append("#");
        buffer.append(parts[i]);
        buffer.append(",");
        buffer.append(String.valueOf(epart-parts[i]));
        for(int k=parts[i];k<epart;k++)
          buffer.append(points[k].toString());
      }
      return buffer.toString();
    }
  }

  public static class Polygon extends ShapeRecord
  {
    public int[] parts;
    public Point[] points;

    public Polygon(ShapeRecordHeader h)
    {
      super(h);
    }

    public void read(BinaryReader input, Projection projection)
      throws IOException
    {
      //Skip bounding box!
      input.skip(32);
      int nparts    = input.readInt(false);
      int npoints   = input.readInt(false);
      checkCounts(header,44,nparts,npoints);
      parts         = new int[nparts];
      for(int i=0;i<nparts;i++)
        parts[i] = input.readInt(false);
      points        = new Point[npoints];
      for(int i=0;i<npoints;i++)
      {
        points[i] = new Point();
        points[i].read(input,projection);
      }
    }

    public String toString()
    {
      StringBuffer buffer   = new StringBuffer();
      buffer.append("("+getFirstValue()+")PolygonRecord,");
      for(int i=0;i<parts.length;i++)
      {
        int epart       =   i < parts.length-1 ? parts[i+1] : points.length;
        buffer.append("#");
        buffer.append(parts[i]);
        buffer.append(",");
        buffer.append(String.valueOf(epart-parts[i]));
        for(int k=parts[i];k<epart;k++)
          buffer.append(points[k].toString());
      }
      return buffer.toString();
    }
  }

  public static class MultiPoint extends ShapeRecord
  {
    public Point[] points;

    public MultiPoint(ShapeRecordHeader header)
    {
      super(header);
    }
    public void read(BinaryReader input, Projection projection)
      throws IOException
    {
      //Skip bounding box!
      input.skip(32);
      int nPoints   = input.readInt(false);
      // 40 is the shape type, the box and the single count, since MultiPoint has no parts array.
      checkCounts(header,40,0,nPoints);
      points        = new Point[nPoints];
      for(int i=0;i<nPoints;i++)
      {
        points[i] = new Point();
        points[i].read(input,projection);
      }
    }
    public String toString()
    {
      StringBuffer buffer   = new StringBuffer();
      buffer.append("MultiPoint,");
      for(int i=0;i<points.length;i++)
        buffer.append(points[i].toString());
      return buffer.toString();
    }
  }

  public static class Point
  {
    public double x;
    public double y;

    void read(BinaryReader input, Projection projection)
      throws IOException
    {
      this.x    = input.readDouble(false);
      this.y    = input.readDouble(false);
      if(projection != null)
      {
        // The projection's result replaces the coordinates, with index 0 as the new x and index 1
        // as the new y.
        double[] values = projection.project(x,y);
        this.x      = values[0];
        this.y      = values[1];
      }
    }
    public String toString()
    {
      StringBuffer rc = new StringBuffer();
      rc.append("(");
      rc.append(x);
      rc.append(", ");
      rc.append(y);
      rc.append(")");
      return rc.toString();
    }
  }

  static class ShapeRecordHeader
  {
    public int recordNumber;
    public int contentLength;
    public int shapeType;

    public void read(BinaryReader input)
      throws IOException
    {
      recordNumber  = input.readInt(true);
      // The length is stored in 16-bit words, so 106 words become 212 bytes; it counts the content
      // from the shape type onward, which checkCounts relies on.
      contentLength = input.readInt(true)*2;
      shapeType     = input.readInt(false);
    }

    public String toString()
    {
      return "Nr."+recordNumber+", "+contentLength+", t: "+shapeType;
    }
  }

  static class ShapeFileHeader
  {
    public int version;
    public int fileLength;
    public int shapeType;
    public double xMin;
    public double yMin;
    public double xMax;
    public double yMax;

    public void read(BinaryReader input)
      throws IOException
    {
      //BigEndian
      input.readInt(true);
      // Skips the unused words after the file code; with the following fields and the final
      // 32-byte skip of the remaining range doubles, the header totals 4+20+4+4+4+32+32=100 bytes.
      input.skip(20);
      //BigEndian --> *2
      fileLength        = input.readInt(true)*2;
      //LittleEndian
      version           = input.readInt(false);
      shapeType         = input.readInt(false);
      xMin              = input.readDouble(false);
      yMin              = input.readDouble(false);
      xMax              = input.readDouble(false);
      yMax              = input.readDouble(false);
      //Skip remaining header bytes
      input.skip(8*4);
    }
  }
}
