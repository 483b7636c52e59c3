/*
 * Holds each user-visible text as a public static, non-final field whose initial value is the
 * German text. Callers read the fields directly, so they act as shared global state. Creating a
 * language table object through StringTableManager overwrites a subset of them in place, and
 * anything read before that shows German. A field that a table does not assign keeps the value it
 * held before: either the German default or the text of a language loaded earlier.
 */
package shared.onyx.langjava;

/**
 * <p>Static text tables.
 * <pre>
 * The defaults are German. StringTableManager replaces them by creating
 * an instance of the matching StringTableImpl_&lt;LANG&gt; class.
 * </pre>
 */
public class StringTable {

    /**
     * Each field name is what the language tables assign to by plain field access. Renaming a
     * field means renaming it in every StringTableImpl_ class too, and the compiler reports any
     * that are missed.
     */
    public static String moreThan4Hours = "mehr als 4h";

    public static String currentMapPosition = "Aktuelle Karten-Position";
    public static String currentGpsPosition = "Aktuelle GPS-Position";

    public static String tourName = "Tourenname";
    public static String placeName = "Ortsname";
    public static String nameLabel = "Name";
    public static String distanceLabel = "Entfernung";
    public static String difficultyLabel = "Schwierigkeit";
    public static String altitudeLabel = "Höhenmeter";
    public static String recreationalValueLabel = "Erlebniswert";

    //errors
    public static String errorOpenFile = "0021 Konnte Datei nicht öffnen! \"@\"";
    /**
     * The four-digit prefix of an error text is the same in every language table, e.g. 0049 here
     * and in EN, ES and IT, so a message can be matched across languages by its number.
     */
    public static String errorFileNotFound = "0049 File Not found: \"@\"!";
    /**
     * The embedded \n splits this message into two lines wherever it is shown unchanged.
     */
    public static String errorRenameDirectory = "0051 Rename directory \"@\" failed!\nDirectory not found!";
    public static String errorTrackInvalidType = "0085 Track::checkType(@) Invalid Type!";
    /**
     * Carries two @ markers, like pointIndexOutOfRange below. Each language table keeps both, in
     * the same order.
     */
    public static String errorTrackPointOutOfRange = "0086 getTrackPoint(nr=@) argument out of range, max:  @";
    public static String errorSaveTrackPreview = "0088 Saving a track, which was loaded with preview is not allowed!";
    public static String errorIllegalStartToken = "0089 Illegal token in start section \"@\"";
    public static String errorSectionType = "0090 Track.sectiontype2str(@)";
    public static String errorAutosaveFailed = "0091 Autosave failed!";
    public static String errorTrackPointNull = "0101 TrackPoint - str==null";
    public static String errorTrackPointNoPart = "0102 TrackPoint(\"@\") no part found!";
    public static String errorTrackPointDimensions = "0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!";
    public static String errorInvalidTrackPointBinary = "0126 Ungültiger TrackPunkt! (binary)";
    /**
     * The binary and string variants differ only in the bracketed word, which is what tells them
     * apart.
     */
    public static String errorInvalidTrackPointString = "0127 Ungültiger TrackPunkt! (string)";

    public static String waypoint = "Wegpunkt";
    public static String endpoint = "Zielpunkt";

    public static String superDuper = "Super duper!";

    public static String mountainBiking = "Mountainbiken";
    public static String cycling = "Radfahren";
    public static String skiTouring = "Skitouren";
    public static String nordicWalking = "Nordic Walking";
    public static String horseRiding = "Reiten";
    public static String sledging = "Rodeln";
    public static String snowshoe = "Schneeschuh";
    public static String snowboard = "Snowboard";
    public static String climbing = "Klettern";
    public static String viaFerrata = "Klettersteig";
    public static String running = "Laufen";

    public static String navigationPoint = "Navigationspunkt";
    public static String webcam = "Webcam";
    public static String peak = "Gipfel";
    public static String hut = "Hütte";
    /**
     * capital, city, town and village are separate keys, so each language table assigns all four
     * even where two translations coincide.
     */
    public static String capital = "Hauptstadt";
    public static String city = "Stadt";
    public static String town = "Kleinstadt";
    public static String village = "Dorf";
    public static String parkingLot = "Parkplatz";
    public static String restaurant = "Restaurant";
    public static String gasStation = "Tankstelle";
    public static String fastFood = "Fastfood";
    public static String coffeeShop = "Cafe";
    public static String hospital = "Krankenhaus";
    public static String pub = "Pub";
    public static String busStation = "Bus-Haltestelle";
    public static String wc = "WC";
    public static String atm = "Bankomat";
    public static String bar = "Bar";
    public static String theater = "Theater";
    public static String cinema = "Kino";
    public static String nightclub = "Nachtclub";
    public static String beerGarden = "Biergarten";
    public static String iceCreamParlour = "Eisdiele";
    public static String cab = "Taxi";

    public static String hiking = "Wandern";

    public static String superDuperAlt = "Super duper!1";
    public static String property = "Eigenschaft";
    public static String notFound = "Nicht gefunden";
    public static String notInteger = "ist keine ganze Zahl";
    public static String notNumber = "ist keine Zahl! (Falsches Dezimal Trennzeichen?)";

    //common texts
    public static String detailsHint = "Für Details [Taste drücken]";
    public static String start = "Start";
    public static String end = "Ende";
    public static String startTourInfo = "Start, TourInfo";
    public static String canceledByUser = "Abgebrochen durch Benutzer";
    public static String ascending = "Aufsteigend";
    public static String descending = "Absteigend";
    public static String sortByName = "Nach Namen";
    public static String sortByDate = "Nach Datum";
    public static String anyDifficulty = "egal";
    public static String easy = "leicht";
    public static String medium = "mittel";
    public static String hard = "schwer";
    public static String distance5km = "5 km";
    public static String distance20km = "20 km";
    public static String distance50km = "50 km";
    public static String distance100km = "100 km";
    public static String durationUpTo1h = "bis 1h";
    public static String durationUpTo2h = "bis 2h";
    public static String durationUpTo4h = "bis 4h";

    //file order
    public static String n = "Nach Namen";
    public static String o = "Nach Datum";

    //track and track point errors, numbered like the ones above
    public static String T = "0101 TrackPoint - str==null";
    public static String U = "0102 TrackPoint(\"@\") kein Teil gefunden!";
    public static String V = "0103 Trackpoint - \"@\" ist kein Vektor mit 2-4 Dimensionen!";
    /**
     * Two placeholders in order: requested index first, then the last valid index.
     */
    public static String pointIndexOutOfRange = "0086 getTrackPoint(nr=@) Argument außerhalb des Bereichs, max: @";
    /**
     * No shown language table assigns any field from the file-order block down to cancelled, so
     * these keep their German text after EN, ES or IT is loaded. Translating one needs a new
     * assignment in each StringTableImpl_ constructor.
     */
    public static String trackNotSavable = "0088 Ein mit Vorschau geladener Track darf nicht gespeichert werden!";
    public static String pointReadError = "0126 Ungültiger TrackPunkt! (binary)";
    public static String pointParseError = "0127 Ungültiger TrackPunkt! (string)";
    /**
     * The exception text is appended directly.
     */
    public static String autoSaveError = "0091 Autosave fehlgeschlagen! ";
    public static String errorSectionTypeToString = "0090 Track.sectiontype2str(@)";
    /**
     * Shares the 0049 prefix with errorFileNotFound but is a separate field. The language tables
     * assign only errorFileNotFound, so this one stays German.
     */
    public static String fileNotFound = "0049 Datei nicht gefunden: \"@\"!";

    /**
     * Label of a document point without a name.
     */
    public static String g = "Dokument";
    /**
     * A counter is appended, e.g. "Unbenannt 3".
     */
    public static String UNNAMED_POI = "Unbenannt ";

    //exercise profile types, in the order of the calculators 0 to 3
    public static String runningChoice = "Laufen";
    public static String walkingChoice = "Gehen";
    public static String powerMaleChoice = "Kraft (Mann)";
    public static String powerFemaleChoice = "Kraft (Frau)";

    //heart-rate sensor
    public static String cancelled = "Abgebrochen";

}
