/*
 * Looks up addresses for a coordinate by fetching the geocoding service's XML reply and parsing it
 * with SAX. geocode builds a ResultList, fetchInto starts a FileTask whose process step parses the
 * reply into that list, and the list is then copied into an array. The SAX callbacks share their
 * parse progress through this object's fields. A result is kept only when it has a location and a
 * non-empty formatted address; the country filter passes every result, because fetchInto supplies
 * no codes.
 */
package shared.onyx.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;

/**
 * Reverse geocoding via the Google Geocoding API.
 */
public class GoogleGeocoder implements Geocoder {

    /**
     * Reset at every start tag, so at an end tag it holds the text since the latest start tag,
     * which for a leaf element is its content.
     */
    private StringBuffer textBuffer;
    /**
     * True between location tags, so lat and lng elements elsewhere in a result are ignored.
     */
    private boolean inLocation;
    /**
     * Set at the lat and lng end tags and combined into a Coordinate when location closes.
     */
    private double lng;
    private double lat;
    /**
     * Created at each result start tag and filled as its children close.
     */
    private GeocodeResult currentResult;
    /**
     * Gathers one address_component's names and whether it had a type of country.
     */
    private AddressComponent component;

    /**
     * Translates the given position to labels.
     */
    @Override
    public Labeled[] geocode(Coordinate position) {
        ResultList results = new ResultList();
        fetchInto(position, results);
        return results.toLabelArray();
    }

    /**
     * For 48.2, 16.37 the query part is latlng=48.2,16.37&sensor=false. A set server.url replaces
     * the host and key part but keeps the same path.
     */
    public void fetchInto(Coordinate position, final ResultList results) {
        // Latitude comes first, then longitude, separated by a comma. The setting server.url (as
        // for ServerConfig's services) points the request at a server of this machine.
        String server = System.getProperty("server.url");
        String url = (server != null ? server + "/maps/api/geocode/xml?" : "https://maps.googleapis.com/maps/api/geocode/xml?key=YOUR_API_KEY&")
                + "latlng=" + position.getLatitude() + ',' + position.getLongitude() + "&sensor=false";

        FileTask fileTask = new FileTask(url) {
            @Override
            protected void process(InputStream in, OutputStream out, Object source) {
                // No country codes are passed, so matchesFilter lets every complete result
                // through.
                parseXml(in, null, results);
            }
        };
        fileTask.execute();
    }


    private void parseXml(InputStream in, final String[] countryCodes, final ResultList results) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities; ignored where the parser does not know these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            factory.newSAXParser().parse(in, new DefaultHandler() {

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    textBuffer = new StringBuffer();
                    // Compares the qualified name, which a factory left at its default (not
                    // namespace-aware) fills in, while localName may be empty.
                    if (name.equals("result")) {
                        currentResult = new GeocodeResult();
                    } else if (name.equals("location")) {
                        inLocation = true;
                    } else if (name.equals("address_component")) {
                        component = new AddressComponent();
                    }
                }

                @Override
                public void endElement(String uri, String localName, String name) {
                    if (name.equals("formatted_address")) {
                        if (currentResult != null) {
                            currentResult.formattedAddress = textBuffer.toString();
                        }

                    } else if (name.equals("location")) {
                        inLocation = false;
                        if (currentResult != null) {
                            // Altitude is fixed at 0, and lat and lng are the latest values read
                            // inside a location.
                            currentResult.location = new Coordinate(lat, lng, 0F);
                        }

                    } else if (name.equals("lat")) {
                        if (inLocation) {
                            // Text that is not a number throws NumberFormatException, which ends
                            // the parse through rethrow.
                            lat = Double.valueOf(textBuffer.toString());
                        }

                    } else if (name.equals("lng")) {
                        if (inLocation) {
                            lng = Double.valueOf(textBuffer.toString());
                        }

                    } else if (name.equals("result")) {
                        if (currentResult != null) {
                            // A result that lacks its location or address, or has an empty
                            // address, is dropped.
                            if ((currentResult.location != null) && (currentResult.formattedAddress != null) &&
                                    (currentResult.formattedAddress.length() > 0) && matchesFilter(countryCodes, currentResult.countryCode)) {
                                results.addElement(currentResult);
                            }
                        }
                    }
                    // Runs for every end tag, after the checks above, once any address_component
                    // has been seen.
                    if (component != null) {
                        if (name.equals("long_name")) {
                            component.longName = textBuffer.toString();

                        } else if (name.equals("short_name")) {
                            component.shortName = textBuffer.toString();

                        } else if (name.equals("type")) {
                            String type = textBuffer.toString();
                            if (type.equals("country")) {
                                component.isCountry = true;
                            }
                        } else if (name.equals("address_component")) {
                            // For a component with short_name AT and type country, the result's
                            // countryCode becomes AT.
                            if ((currentResult != null) && component.isCountry) {
                                currentResult.countryCode = component.shortName;
                            }
                        }
                    }
                }

                @Override
                public void characters(char[] components, int offset, int length) {
                    if (textBuffer == null) {
                        textBuffer = new StringBuffer();
                    }
                    String data = new String(components, offset, length);
                    textBuffer.append(data);
                }

            });

        } catch (Throwable thrown) {
            // Every failure, including checked ones such as IOException or SAXException, leaves
            // unwrapped and unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * A null code list or a null result code passes. Otherwise the codes compare ignoring case, so
     * a list holding "at" matches AT.
     */
    private boolean matchesFilter(String[] countryCodes, String countryCode) {
        if (countryCodes == null) {
            return true;
        }
        if (countryCode == null) {
            return true;
        }
        for (String countryCode1 : countryCodes) {
            if (countryCode1.equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and does nothing at runtime. The RuntimeException return type only
        // lets callers write throw rethrow(x), and the method never returns normally.
        throw (T) thrown;
    }

    public static class GeocodeResult implements Labeled {

        public Coordinate location;
        public String formattedAddress;
        public String countryCode;
        public String subLocality;

        public GeocodeResult() {
        }

        @Override
        public String getLabel() {
            // The address comes first, then a space and subLocality when that is non-empty.
            StringBuffer buffer = new StringBuffer();
            buffer.append(formattedAddress);
            if ((subLocality != null) && (subLocality.length() > 0)) {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                }
                buffer.append(subLocality);
            }
            return buffer.toString();
        }

        @Override
        public String toString() {
            return getLabel() + " " + location.toString();
        }
    }

    /**
     * Keeps results in the order the reply lists them, and toLabelArray copies them in that order.
     */
    public static class ResultList extends Vector<Labeled> {

        public Labeled[] toLabelArray() {
            Labeled[] result = new Labeled[size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = elementAt(i);
            }
            return result;
        }
    }

    static class AddressComponent {

        public String longName;
        public String shortName;
        public boolean isCountry;
    }

}
