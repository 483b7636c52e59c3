/*
 * Reads a shapefile, plus its .dbf attribute file when one exists next to it, and turns each shape
 * record into airspace features on demand. The constructor opens the inputs and may load a
 * property file naming the attribute fields used for feature names and style codes. Each next()
 * call either returns a buffered feature or reads one more record through readSymbols, which
 * splits polylines and polygons into one feature per part and makes one feature from a point. When
 * records run out, next() closes both inputs and returns null.
 */
package shared.onyx.airspace.loader;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.airspace.model.AirspaceArea;
import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.airspace.model.AirspaceLinked;
import shared.onyx.airspace.model.AirspaceSegment;
import shared.onyx.shapefile.ShapeReader;
import shared.onyx.style.StyleSheet;
import shared.onyx.style.StyleSource;
import shared.onyx.file.ConnectionSource;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Projection;
import shared.onyx.geo.Waypoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.PropertyMap;

public class ShapefileLoader extends AirspaceLoaderBase implements AirspaceSource
  {
   /**
    * Used for polyline records; each part becomes an AirspaceLinked.
    */
   private static AirspaceConverter areaFactory = new AirspaceConverter()
                                                    {
                                                     @Override
                                                     public AirspaceFeature convert(Object shape)
                                                       {
                                                        return(new AirspaceLinked());
                                                       }
                                                    };

   /**
    * Used for polygon records; each part becomes an AirspaceArea.
    */
   private static AirspaceConverter lineFactory = new AirspaceConverter()
                                                    {
                                                     @Override
                                                     public AirspaceFeature convert(Object shape)
                                                       {
                                                        return(new AirspaceArea());
                                                       }
                                                    };

   /**
    * Used for point records, which become an AirspaceSegment.
    */
   private static AirspaceConverter ellipseFactory = new AirspaceConverter()
                                                    {
                                                     @Override
                                                     public AirspaceFeature convert(Object shape)
                                                       {
                                                        return(new AirspaceSegment());
                                                       }
                                                    };
                                                    
   /**
    * Both stay null unless a property file is found; then readSymbols reads no name or style code
    * from the attributes.
    */
   private String                objectNameField = null;                                                  
   private String                objectTypeField = null;
   
   /**
    * Holds the features made from the current record only; index is the next one to hand out.
    */
   private DynamicArray<AirspaceFeature> symbols = new DynamicArray<>();
   private int index = 0;
   
   private StyleSource styles;
   private Projection transform;
   
   private ShapeReader dbfReader;
   /** The shape file's and the attribute file's sources; closed once the features are read. */
   private ConnectionSource shapeInput, dbfInput;
   
   public ShapefileLoader(StyleSource styles,String shapePath,Projection transform) throws Exception
     {
      this.styles = styles;
      this.transform = transform;
      
      String dbfPath = FileTask.removeExtension(shapePath) + ".dbf";
      // With no .dbf file beside the shape file, the reader gets null for the attribute input.
      dbfInput = FileTask.exists(dbfPath) ? new ConnectionSource(dbfPath) : null;
      shapeInput = new ConnectionSource(shapePath);
      this.dbfReader = new ShapeReader(shapeInput,dbfInput);
      this.dbfReader.setProjection(transform);

      // A per-file "<name>.prop.mf" is tried first, then "global.prop.mf" in the same directory.
      String propFileName = FileTask.removeExtension(shapePath) + ".prop.mf";
      if (!FileTask.existsNonNull(propFileName))
        {
         propFileName = FileTask.joinPath(FileTask.getParentPath(shapePath),"global.prop.mf");   
        }  
      
      if (FileTask.exists(propFileName))
        {
         try
           {
            final PropertyMap props = new PropertyMap();

            new FileTask(propFileName)
              {
               @Override
               protected void process(InputStream input,OutputStream output,Object parameters)
                 {
                  props.load(input);
                 }
              }.execute3();
              
               this.objectNameField = props.getRequired("ObjectNameField");
               this.objectTypeField = props.getRequired("ObjectTypeField");  
           }
         catch  (Exception ex)
           {
            // Any failure while loading or reading the two required keys is thrown again as a new
            // exception whose message adds the file name.
            String message = ex.getMessage() + " in File \"" + propFileName + "\"";
            throw new Exception(message);
           }         
        }
     }
   
   @Override
   public AirspaceFeature next() throws Exception
     {
      // When the buffer is used up, index goes back to 0 before the next record is read. For
      // example, a record with 3 parts gives 3 features: the first call returns part 0 and later
      // calls return parts 1 and 2 from the buffer. The fourth call reads a new record.
      if (index >= symbols.size()) { index=0; } else
        {
         AirspaceFeature next = symbols.elementAt(index);
         index++;
         return(next);
        }
         
      symbols.clear(); 
      
      ShapeReader.ShapeRecord record = dbfReader.readShape();
      if (record != null)
        {
         readSymbols(record,symbols);  
         if (symbols.size() > index) 
           {
            AirspaceFeature next = symbols.elementAt(index);
            index++;
            return(next);  
           }            
        }
      
      // Reached when no record is left or the record gave no features; both inputs are closed and
      // null is returned.
      shapeInput.close();
      if (dbfInput != null) dbfInput.close();
      return(null); 
     }
   
   private DynamicArray<AirspaceFeature> readSymbols(ShapeReader.ShapeRecord record,DynamicArray<AirspaceFeature> symbols) throws Exception
     {
      if (symbols == null) symbols = new DynamicArray<>();
      
      String name = null;
      String typeCode = null;
      
      if (objectNameField != null) name = record.getAttribute(objectNameField);
      if (objectTypeField != null) typeCode = record.getAttribute(objectTypeField);
      
      // Every attribute of the record, joined by newlines, becomes the feature's type text.
      String type = record.formatAttributes("\n");
      
      if (record instanceof ShapeReader.PolyLine)
        {
         ShapeReader.PolyLine polyLine = (ShapeReader.PolyLine)record;
          
         for (int partIndex=0;partIndex < polyLine.parts.length;partIndex++)
           {
            int startIndex = polyLine.parts[partIndex];
            // parts holds each part's starting offset into points, and a part ends where the next
            // one starts or at the end of the array. For example, parts {0,4} with 10 points gives
            // points 0..3 and 4..9.
            int endIndex   = (partIndex < polyLine.parts.length-1) ? polyLine.parts[partIndex+1] : polyLine.points.length;
                
            AirspaceLinked symbol = (AirspaceLinked)resolve(AirspaceLinked.class,areaFactory,polyLine);

            symbol.points = new Waypoint[endIndex-startIndex];
            
            for (int i=startIndex;i< endIndex;i++)
              {
               double y = polyLine.points[i].y;
               double x = polyLine.points[i].x;
               int pointIndex = i-startIndex;

               // True only for the last point of the current part.
               boolean isEndPoint = (endIndex-i) == 1;

               symbol.points[pointIndex] = createPoint(symbol,pointIndex,isEndPoint,y,x,0.0d);
              }
            
            symbol.name = name;
            symbol.type = type;
             
            // The style code attribute picks a line style by name from the style source; without
            // it geometry is left as resolve produced it.
            if (typeCode != null) symbol.geometry = StyleSheet.getLineStyle(styles,typeCode);
             
            symbols.append(symbol);
           }
         
         return(symbols);
        }
      if (record instanceof ShapeReader.PointRecord)
        {
         ShapeReader.PointRecord point = (ShapeReader.PointRecord)record;
        
         double y = point.point.y;
         double x = point.point.x;
          
         AirspaceSegment symbol = (AirspaceSegment)resolve(AirspaceSegment.class,ellipseFactory,point);

         symbol.points = new Waypoint[1];  
            
         symbol.points[0] = createPoint
                                     (symbol,0,true,y,x,0.0d);
         // A point gets a fixed floor and ceiling of 20.
         symbol.floor = 20;
         symbol.ceiling = 20;    
          
         symbol.name = name;
         symbol.type = type;
         
         if (typeCode != null) symbol.geometry = StyleSheet.getLineStyle(styles,typeCode);
          
         symbols.append(symbol);
          
         return(symbols);
        }
      if (record instanceof ShapeReader.Polygon)
        {
         ShapeReader.Polygon polygon = (ShapeReader.Polygon)record;
          
         for (int partIndex=0;partIndex < polygon.parts.length;partIndex++)
           {
            int startIndex = polygon.parts[partIndex];
            int endIndex   = (partIndex < polygon.parts.length-1) ? polygon.parts[partIndex+1] : polygon.points.length;
                
            AirspaceArea symbol = (AirspaceArea)resolve(AirspaceArea.class,lineFactory,polygon);

            symbol.points = new Waypoint[endIndex-startIndex];
            
            for (int i=startIndex;i< endIndex;i++)
              {
               double y = polygon.points[i].y;
               double x = polygon.points[i].x;
               int pointIndex = i-startIndex;

               boolean isEndPoint = (endIndex-i) == 1;
              
               symbol.points[pointIndex] = createPoint(symbol,pointIndex,isEndPoint,y,x,0.0d);
              }
            
            symbol.name = name;
            symbol.type = type;
             
            if (typeCode != null) symbol.geometry = StyleSheet.getLineStyle(styles,typeCode);
             
            symbols.append(symbol);
           }
         return(symbols);
        }
      
      // Any record class other than polyline, point or polygon stops reading with an exception.
      throw new Exception("Unsupported shape \"" + record.getClass().getName());
     }
  }
