/*
 * Reads GPX elements through the SAX callbacks and feeds the base handler's point building. Start
 * tags copy lat and lon from attributes and open tracks or segments, routes being handled like
 * tracks; end tags copy child text into the fields and store the finished point or waypoint. Text
 * inside an extensions block is handled apart so that only the heart rate is kept. A route point
 * nested inside a route point is stored at once, and the enclosing point's fields are saved around
 * it.
 */
package shared.onyx.ab.gpx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import shared.onyx.logging.Log2;
import shared.onyx.track.ExportOptions;
import shared.onyx.track.TrackPoint;

/**
 * GPX-Import Klasse. Übersetzt GPX-Datei in eine neue Tour 
 */
public class GpxReader extends GpxHandlerBase
{
    /**
     * While true, endElement() only looks for the heart rate and the closing extensions tag.
     */
    private boolean inExtensions = false;
    /**
     * Name in effect when the current point began; it is restored before storing, so a point's own
     * name child is replaced by it.
     */
    private String trackName = null;
    /**
     * Counts every storePoint() call, including ones that then fail.
     */
    int trackPointCount = 0;

    public GpxReader(ExportOptions host)
    {
        super( host );
    }

    /**
     * Receive notification of the start of an element.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String element, Attributes attrs)
    {
        if( element.equals( "wpt" ) ) {
            readWaypointAttributes( attrs );  
        }
        else if( element.equals( "trk" ) ) { // trk == Track incl. n Segment 
            beginTrack();
        }
        else if( element.equals( "trkseg" ) ) { // trkseg == Segment incl. n Track-Points
            beginSegment();
        }
        else if( element.equals( "trkpt" ) ) {
            // At this moment name still holds the track's name, because the point's own name child
            // comes later.
            trackName = name;
            readTrackPointAttributes( attrs );
        }
        else if( element.equals( "rte" ) ) { // rte == route
            beginTrack();
        }
        else if( element.equals( "rtept" ) ) {
            trackName = name;
            readTrackPointAttributes( attrs );
        }
        else if( element.equals("extensions") ) {
            inExtensions = true;
        }
        
        else if( element.equals( "gpxx:rpt" ) )
        {
            // The enclosing point's fields are saved, the nested point is stored right away, and
            // the saved values are restored so the outer point still gets its own coordinates; a
            // failure here is logged, not thrown.
            String ptLat = lat, ptLon = lon, ptEle = ele, ptTime = time, ptHr = hr;
            name = trackName;
            readTrackPointAttributes( attrs );
            try{
                storePoint();
            }
            catch( Exception e ) {
                Log2.error( e.getMessage(), e ); 
            }
            lat = ptLat; lon = ptLon; ele = ptEle; time = ptTime; hr = ptHr;
        }
    }

    /**
     * Receive notification of the end of an element.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String element) 
    throws SAXException 
    {
        // Every end tag inside extensions returns early and clears text, so other children of
        // extensions never reach the branches below.
        if( inExtensions ) {
            if( element.equals("gpxtpx:hr") && text != null ) {
                hr = text.trim();
            }
            if( element.equals("extensions") ) {
                inExtensions = false;
                text = "";
            }
            else {
                text = null;
            }
            return;
        }
        else if( element.equals( "gpx" ) ) {
            // onDocumentEnd() is an empty hook in the base class.
            onDocumentEnd();
        }
        else if( element.equals( "wpt" ) ) { // waypoint 
            finishWaypoint();  
        }
        else if( element.equals( "trk" ) ) { // trk == Track incl. n Segment
            endTrack();
        }
        else if( element.equals( "trkpt" ) ) { // trkpt == Track point with geo-data
            // Restores the name from the point's start tag before the point is built and appended.
            name = trackName;
            storePoint();
        }
        
        else if( element.equals( "rte" ) ) { // rte == route
            endTrack();
        }
        else if( element.equals( "rtept" ) ) {
            name = trackName;
            storePoint();
        }
        
        else if( element.equals( "name" ) ) {
            // name, desc and type elements at any level write the same shared fields, so the
            // innermost latest one wins.
            if (text != null) {
                name = text.trim();
            }
        }
        else if( element.equals( "desc" ) ) {
            if (text != null) {
                desc = text.trim();
            }
        }
        else if( element.equals( "type" ) ) {
            if (text != null) {
                type = text.trim();
            }
        }
        else if( element.equals( "time" ) ) {
            if (text != null) {
                time = text.trim();
            }
        }
        else if( element.equals( "ele" ) ) {
            if (text != null) {
                ele = text.trim();
            }
        }
        else if( element.equals( "cmt" ) ) {
            if (text != null) {
                cmt = text.trim();
            }
        }

        else if( element.equals( "gpxx:rpt" ) )
        {
            // Reached only when this tag closes while no extensions block is open.
            storePoint();
        }
        // Cleared so the next element's text starts empty.
        text = null;
    }
    
    @Override
    protected void beginTrack() {
        super.beginTrack();
        // Runs after super.beginTrack(), which checks names and not name, so the previous track's
        // name, desc and type do not carry over.
        this.name = null;
        this.desc = null;
        this.type = null;
    }
    
    private void readTrackPointAttributes(Attributes attrs) {
        // getValue returns null for a missing attribute, which parsePoint() treats as no location.
        lat  = attrs.getValue("lat");
        lon = attrs.getValue("lon");
        // ele, time and hr are reset for each point, so a missing tag does not inherit the previous
        // point's value.
        ele = "0";
        time = null;
        hr = null;
    }
    
    private void storePoint() throws SAXException 
    {
        this.trackPointCount++;
        // buildCurrentPoint() throws a SAXException for an invalid location, which ends the parse.
        TrackPoint p = buildCurrentPoint();
        if( p == null ) {
            return;
        }
        addTrackPoint( p );
    }
    
    private void readWaypointAttributes(Attributes attrs) {
        // Waypoint metadata is cleared so it does not inherit a track's or an earlier waypoint's
        // name or description.
        this.name = null;
        this.desc = null;
        this.type = null;
        
        lat  = attrs.getValue("lat");
        lon = attrs.getValue("lon");
        ele = "0";
        time = null;
        cmt = null;
    }
    
    private void finishWaypoint() throws SAXException {
        addWaypoint();
    }

}
