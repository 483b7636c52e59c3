/*
 * Writes a Track as a GPX 1.1 document. writeGpx() emits the header and one trk element, splitting
 * the recorded points into trkseg blocks at each new-segment command point and diverting named
 * points into a waypoint list. That list is written after the track as wpt elements. exportTrack()
 * checks the path, then runs writeGpx() inside a FileTask on a path ending in ".gpx".
 */
package shared.onyx.ab.gpx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import lombok.SneakyThrows;

import shared.onyx.file.FileTask;
import shared.onyx.langjava.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackRecorder;
import shared.onyx.util.DateUtils;
import shared.onyx.util.DynamicArray;

public class GpxWriter
{
    /**
     * Every line ends with CRLF.
     */
    private static void writeLine( OutputStreamWriter out, String line ) throws IOException {
        out.write(line,0,line.length());
        out.write("\r\n",0,2);
    }
    
    // escapes the XML special characters of free text
    private static String escapeXml( String s ) {
        // null is returned as is, and string concatenation then prints it as "null".
        if( s == null ) {
            return null;
        }
        StringBuilder sb = new StringBuilder( s.length() );
        for( int i=0; i<s.length(); i++ ) {
            char ch = s.charAt(i);
            // Escapes &, <, > and the double quote, so "A & B" becomes "A &amp; B".
            switch( ch ) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:  sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    private void writePoints( OutputStreamWriter out, DynamicArray<TrackPoint> points, boolean asTrkPt, boolean hasAlttitude ) throws IOException 
    {
        // One loop serves both: track points inside a trkseg, or waypoints without a wrapper.
        String tagName = asTrkPt ? "trkpt" : "wpt";  
        
        // An empty list as track points still produces an empty trkseg pair.
        if( asTrkPt ) {
            writeLine( out, "   <trkseg>" );
        }
        int modelPointsSize = points.size();
        for( int i=0; i<modelPointsSize; i++ ) {
            TrackPoint point = points.get(i);
            writeLine( out, "      <"+tagName+" lon=\""+point.getLongitude()+"\" lat=\""+ point.getLatitude()+"\">" );
            if( hasAlttitude ) {
                writeLine( out, "      <ele>"+ point.getAltitude()+"</ele>");
            }
            // A time of 0 means no timestamp; otherwise the date joined by "-", a "T", the time
            // joined by ":" and a "Z" are written.
            if( point.time > 0 ) {
                String date = DateUtils.formatIsoDate( point.getDate(),"-")+"T";
                String time = DateUtils.formatIsoTime( point.getDate(),":")+"Z";
                writeLine( out, "      <time>"+date+time+"</time>");
            }
            // Only points carrying data with a non-empty display name get a name element.
            if( point.hasData() && point.getDisplayName().length()>0 ) {
                writeLine( out, "      <name>"+escapeXml( point.getDisplayName() )+"</name>");
            }
            
            int heartRate = point.getHeartRate();
            // The heart rate is written only when positive, in the gpxtpx:hr element that
            // GpxReader reads back.
            if( heartRate>0 ) {
                writeLine( out, "          <extensions>");
                writeLine( out, "              <gpxtpx:TrackPointExtension>");
                writeLine( out, "                  <gpxtpx:hr>" + heartRate + "</gpxtpx:hr>");
                writeLine( out, "              </gpxtpx:TrackPointExtension>");
                writeLine( out, "          </extensions>");
            }
            
            writeLine( out, "      </"+tagName+">");
            
        }
        if( asTrkPt ) {
            writeLine( out, "   </trkseg>" );
        }
    
    }

    /**
     * Lets the checked encoding and IO exceptions escape undeclared; synchronized makes concurrent
     * calls on one writer run one after another.
     */
    @SneakyThrows
    private synchronized void writeGpx( Track track, OutputStream outStream ) 
    {
        // Tracks reporting isLoaded() are refused with the localized save error.
        if( track.isLoaded() ) {
            throw new RuntimeException( StringTable.errorSaveTrackPreview );
        }
        OutputStreamWriter streamWriter = null; 
        streamWriter = new OutputStreamWriter( outStream, "UTF-8" );
        
        TrackRecorder modelState = track.state;
        int modelPointsSize = modelState.points.size();
        
        writeLine( streamWriter, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        writeLine( streamWriter, "<gpx"
                + " xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " creator=\"trailmap\""
                + " version=\"1.1\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" 
                + " xmlns:dklgpx=\"http://na.na.na/GPX/1/1\""
                + " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\""
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">"
                );
        writeLine( streamWriter, "<metadata>" );
        writeLine( streamWriter, "   <name>trailmap my Phone my Guide</name>" );
        writeLine( streamWriter, "</metadata>" );
        
        writeLine( streamWriter, "<trk>" );
        writeLine( streamWriter, "   <name>"+escapeXml( track.getDisplayName() )+"</name>" );
        // segments buffers the points of the open segment; waypoint starts with the track's own
        // point list.
        DynamicArray<TrackPoint> segments  = new DynamicArray<TrackPoint>();
        DynamicArray<TrackPoint> waypoint  = new DynamicArray<TrackPoint>();
        if( track.getPoints() != null ) {
            waypoint.addAll( track.getPoints() );
        }
        
        boolean hasAlttitude = track.hasAltitudeData();
        
        for( int i=0; i<modelPointsSize; i++ ) {
            TrackPoint point = modelState.points.get(i);
            // A new-segment point flushes the buffered segment, so if the very first point is one,
            // an empty trkseg is written first.
            if( point.isNewSegment() ) {
                
                this.writePoints( streamWriter, segments, true, hasAlttitude );
                segments.clear();
                
                // the new segment starts with a plain copy of the command point
                TrackPoint cmdPoint = new TrackPoint( point,null,null ); 
                // The copy of the command point opens the new segment's buffer.
                segments.append( cmdPoint );
            }
            else if( point.hasData() && point.getDisplayName().length()>0 ) {
                waypoint.append( point );
            }
            else {
                segments.append( point );
            }
        }
        // Writes the last segment, which the loop never flushes.
        this.writePoints( streamWriter, segments, true, hasAlttitude );
        writeLine( streamWriter, "</trk>" );
        
        // write ONE complete bunch of waypoints ...
        this.writePoints( streamWriter, waypoint, false, hasAlttitude );
        
        writeLine( streamWriter, "</gpx>" );
        // Only flushed, not closed; the output stream belongs to the FileTask.
        streamWriter.flush();
    }
    
    public void exportTrack( final Track track ) throws Exception 
    {
        String trackName = track.getPath();
        // Any path containing ".pk" is refused.
        if( trackName.indexOf(".pk") != -1 ) {
            throw new Exception( "Touren sind nicht speicherbar!" );
        }
        // A track with no points writes no file and raises no error.
        if( track.getTotalCount() > 0 ) {
            String path = FileTask.removeExtension(trackName)+".gpx";
            new FileTask( path, 3
            ) {
                @Override
                protected void process( InputStream inputStream, OutputStream outputStream, Object obj ) 
                {
                    writeGpx( track, outputStream );
                }
            }.execute3();
        }
    }
}
