/*
 * Parses a GPX document with SAX and turns it into points of a Track. characters() collects each
 * element's text into text, the subclass's element callbacks copy it or attribute values into the
 * string fields, and buildCurrentPoint() or addWaypoint() parse those strings into a TrackPoint.
 * addTrackPoint() appends to target.state.points and tags a point that opens a later segment or
 * track with command data. parse() must run first because it sets target, and beginTrack() must
 * run before beginSegment() or addTrackPoint() because it creates state.
 */
package shared.onyx.ab.gpx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.ExportOptions;
import shared.onyx.track.PointData;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DateUtils;
import shared.onyx.util.StringUtil;

/*
 * Base SAX handler for the GPX import. Collects element text and turns the parsed values into track points.
 */
abstract class GpxHandlerBase extends DefaultHandler 
{
    /**
     * Raw text of the latest name, desc and type elements, filled by the subclass; null until one
     * is seen.
     */
    protected String  name;
    protected String  desc;
    protected String  type;
    
    /**
     * Kept as unparsed strings until parsePoint() converts them, so a missing attribute or tag
     * shows as null.
     */
    protected String  lat;
    protected String  lon;
    protected String  ele;
    protected String  hr;
    
    protected String  time;
    protected String  cmt;
    
    /**
     * Names of finished tracks; once it holds one, the next beginTrack() flags the coming point as
     * the start of a new track.
     */
    ArrayList<String> names = new ArrayList<String>();
    
    /**
     * One-shot flags, each cleared by the addTrackPoint() call that uses it.
     */
    boolean newSegment;
    boolean newTrack;

    protected Track target;
    /**
     * Per-track counters, replaced on each beginTrack(); null before the first track begins.
     */
    ParseState state;
    
    /**
     * Accumulated character data of the current element; the subclass sets it back to null after
     * each end tag.
     */
    protected String text;
    private   ExportOptions host;

    protected GpxHandlerBase( ExportOptions host ) {
        this.host = host;
    }
    
    /**
     * Receive notification of character data. Content received in this callback
     * might be splitted in several chunks (on character cursor move / whitespaces...)
     */
    @Override
    public void characters( char ch[], int start, int length )
    {
        // SAX may deliver one text node in several calls, so chunks are appended: "12." then "5"
        // gives "12.5".
        String buffer = new String( ch, start, length );
        if (text == null) {
            text = buffer;
        }
        else {
            text = text + buffer; 
        }
    }

    /**
     * Lets the checked parser configuration, SAX and IO exceptions escape without being declared.
     */
    @SneakyThrows
    public void parse(Track track, InputStream input)
    {
        this.target = track; 
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        try {
            // With namespace handling off, the qName arrives with its prefix, such as "gpxtpx:hr",
            // which is how the subclass matches elements.
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespaces", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            try {
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch( SAXException ignored ) {
                // parser does not support switching off external entities
            }
            parser.parse(input, this);
        }
        catch( SAXException se ) {
            // SAX errors are rethrown unchanged; IO errors are printed first, then rethrown.
            throw se;
        }
        catch( IOException ie ) {
            logError( ie );
            throw ie;
        }
    }
    
    protected void beginTrack() 
    {
        state = new ParseState(host);  
        // For the first track names is still empty, so it gets no marker; a later track after a
        // named one does.
        if( names.size()>0 )
        {
            newTrack = true;
        }
        // Points the state at the track given to parse(), replacing the Track created in the
        // ParseState constructor.
        state.target = target;
    }
    
    protected void endTrack() {
        if( this.name != null ) names.add( this.name ); 
        String description = this.desc;
        String comment     = this.type;
    }
    
    protected void beginSegment() {
        // Counts segments within the current track; addTrackPoint() marks only segments after the
        // first.
        this.state.segmentCount++;
        newSegment = true;
        state.lastPoint = null;
        
    }
    
    protected void addWaypoint() throws SAXException {
        // A valid waypoint goes to breakPoints, not to points, labelled from name and desc with
        // the " - " separator.
        TrackPoint p = parsePoint();
        if( p.isValid() ) {
            String subName = StringUtil.joinNonEmpty( name, desc, " - " );
            TrackPoint ins = new TrackPoint( p, subName, target.getPath() ); 
            target.state.breakPoints.append( ins );
        }
        else{
            throw new SAXException( localize("Invalid location detected: " + p)); 
        }
    }
    
    protected TrackPoint buildCurrentPoint() throws SAXException {
        TrackPoint p = parsePoint();
        if( p.isValid() ) 
        {
            // Remembers the last valid point of the current segment; beginSegment() clears it.
            state.lastPoint = p;
        }
        else {
            throw new SAXException(localize("Invalid location detected: " + p)); 
        }
        return p;
    }
    
    protected void addTrackPoint( TrackPoint p ) {
        state.pointCount++;
        // At most one marker per point, and the segment marker wins; a pending newTrack then stays
        // set for a later point.
        if( newSegment && state.segmentCount>1 ) 
        {
            p.data = PointData.of( "#CMDNewSegment" );
            newSegment=false;
        }
        else if( newTrack ) {
            p.data = new PointData( new String[]{ "#CMDNewTrack", name } );
            newTrack = false;
        }
        // Start and end points of the recorder are updated before the point is appended.
        target.state.startPoint.moveTo( (Coordinate) p );
        target.state.endPoint.moveToEnd( p );
        target.state.points.append( p );
    }
    
    protected String localize( String msg ) {
        return localizeError( msg, null );
    }

    private TrackPoint parsePoint() throws SAXException {
        if( lat==null || lon == null ) return null;
        
        // ele and hr are optional and default to 0; a bad value in any of the four numbers fails
        // with a message naming lon, lat and ele.
        double longitude = 0;
        double latitude  = 0;
        double altitude  = 0;
        int heartRate = 0;
        long millisec = 0;
        try {
            longitude = Double.parseDouble( lon );
            latitude  = Double.parseDouble( lat );
            altitude  = ele != null ? Double.parseDouble( ele ) : 0;
            heartRate = hr  != null ? Integer.parseInt(hr) : 0;
        }
        catch( NumberFormatException ne ) {
            throw new SAXException( localize("Unable to parse longitude latitude altitude: " + lon + "," + lat + "," + ele) ); 
        }
        
        // A missing time becomes 0 ms, which GpxWriter treats as "no timestamp".
        if (time == null) {
            millisec = 0L;
        }
        else {
            try {
                Date pointTime = DateUtils.parseTimestamp(time);
                // A null result is turned into the same exception as a malformed value, so both
                // fail with one SAXException carrying the cause.
                if( pointTime == null ) {
                    throw new IllegalArgumentException("createDateFromXml()==null");
                }
                millisec = pointTime.getTime();
            }
            catch (IllegalArgumentException e) {
                throw new SAXException(localizeError("Unable to parse time: " + time, e));
            }
        }
        
        return createPoint( latitude, longitude, altitude, millisec, heartRate );
    }
    
    private TrackPoint createPoint(
              double latitude
            , double longitude
            , double altitude
            , long   millisec
            , int heartRate
            )
    {
        // Altitude is narrowed to float here.
        Coordinate location = new Coordinate( latitude, longitude, (float)altitude );
        TrackPoint point = new TrackPoint( location, null, null );
        point.heartRate = heartRate;
        point.setTimeMillis( millisec );
        return point;
    }
    
    private void logError( Exception exp ) {
        exp.printStackTrace();
    }
    
    /**
     * Returns the message unchanged; subclasses may override it to translate messages, with the
     * cause available.
     */
    protected String localizeError(String msg, Exception cause) {
        return msg;
    }
    
    protected void onDocumentEnd() {
        
    }
    
    /**
     * Counters of the track being parsed; startTime is taken when the state is created.
     */
    static class ParseState {
        TrackPoint lastPoint;
        int        segmentCount = 0;
        int        pointCount = 0;
        long       startTime = System.currentTimeMillis();
        Track      target;
        
        public ParseState(ExportOptions host) {
            this.target = new Track(host, "Trackname");
        }
    }
}
