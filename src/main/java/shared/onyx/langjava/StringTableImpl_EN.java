/*
 * Switches the shared StringTable texts to English. Creating an instance runs the constructor,
 * which assigns English text to most StringTable fields; the object itself holds no state.
 * StringTableManager reaches the class by name through the "Impl_EN" suffix, both when English is
 * requested and as the fallback when another language class cannot be loaded.
 */
package shared.onyx.langjava;

/**
 * <p>English String table
 */
public class StringTableImpl_EN {
    /**
     * StringTableManager creates this through Class.newInstance from another package, so the class
     * and this no-argument constructor must stay public. If either is removed or hidden,
     * newInstance throws and loadLanguage returns false.
     */
    public StringTableImpl_EN() {

        // Text equal to the German default is still assigned, so loading English after another
        // language also replaces that language's text.
        StringTable.superDuper = "Super duper!";

        StringTable.superDuperAlt = "Super duper! 1";

        StringTable.property = "Property";
        StringTable.notFound = "Not found";
        StringTable.notInteger = "is not an integer";
        StringTable.notNumber = "is not a number! (Wrong decimal separator?)";

        StringTable.detailsHint = "[Press key] for details";
        StringTable.start = "Start";
        StringTable.end = "End";
        StringTable.startTourInfo = "Start, Tour Info";
        StringTable.canceledByUser = "Canceled by the user";
        StringTable.ascending = "Ascending";
        StringTable.descending = "Descending";
        StringTable.sortByName = "By name";
        StringTable.sortByDate = "By Date";

        StringTable.anyDifficulty = "whatever";
        StringTable.easy = "easy";
        StringTable.medium = "medium";
        StringTable.hard = "hard";
        StringTable.distance5km = "5 km";
        StringTable.distance20km = "20 km";
        StringTable.distance50km = "50 km";
        StringTable.distance100km = "100 km";
        StringTable.durationUpTo1h = "up to 1h";
        StringTable.durationUpTo2h = "up to 2h";
        StringTable.durationUpTo4h = "up to 4h";
        // Set here with the other duration choices, although StringTable declares it at the top;
        // only the field name ties the two together.
        StringTable.moreThan4Hours = "more than 4 hours";

        StringTable.currentMapPosition = "Current map position";
        StringTable.currentGpsPosition  = "Current GPS position";

        StringTable.tourName = "Tour Name";
        StringTable.placeName = "Place name";
        StringTable.nameLabel = "Name";
        StringTable.distanceLabel = "distance";
        StringTable.difficultyLabel = "Difficulty";
        StringTable.altitudeLabel = "Altitude";
        StringTable.recreationalValueLabel = "Recreational value";

        // Error texts keep the four-digit number and the count of @ markers of the default, e.g.
        // two for 0086. They use single quotes around @ instead of escaped double quotes.
        StringTable.errorOpenFile = "0021 Could not open file! '@'";
        StringTable.errorFileNotFound = "0049 File Not found: '@'!";
        // The \n is kept so the message still splits into the same two lines.
        StringTable.errorRenameDirectory = "0051 Rename directory '@' failed!\nDirectory not found!";
        StringTable.errorTrackInvalidType = "0085 Track :: checktype (@) Invalid type!";
        StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint (nr = @) argument out of range, max: @";
        StringTable.errorSaveTrackPreview = "0088 Saving a track, Which was downloaded with preview is not allowed!";
        StringTable.errorIllegalStartToken = "0089 Illegal token in startsection '@'";
        StringTable.errorSectionType = "0090 Track.sectiontype2str (@)";
        StringTable.errorAutosaveFailed = "0091 Autosave failed!";
        StringTable.errorTrackPointNull = "0101 TrackPoint - str == null";
        StringTable.errorTrackPointNoPart = "0102 TrackPoint ('@') no part found!";
        StringTable.errorTrackPointDimensions = "0103 TrackPoint - '@' not a vector with dimensions 2-4!";
        StringTable.errorInvalidTrackPointBinary = "0126 Invalid track point! (Binary)";
        StringTable.errorInvalidTrackPointString= "0127 Invalid track point! (String)";

        StringTable.waypoint = "Waypoint";
        StringTable.endpoint = "Endpoint";

        StringTable.navigationPoint = "Navigation point";
        StringTable.webcam = "Webcam";
        StringTable.peak = "Peak";
        StringTable.hut = "Hut";
        StringTable.capital = "Capital";
        StringTable.city = "City";
        StringTable.town = "Town";
        StringTable.village = "Village";
        StringTable.parkingLot = "Parking lot";
        StringTable.restaurant = "Restaurant";
        StringTable.gasStation = "Gas station";
        StringTable.fastFood = "Fast Food";
        StringTable.coffeeShop = "Coffee Shop";
        StringTable.hospital = "Hospital";
        StringTable.pub = "Pub";
        StringTable.busStation = "Bus Station";
        StringTable.wc = "WC";
        StringTable.atm = "ATM";
        StringTable.bar = "Bar";
        StringTable.theater = "Theater";
        StringTable.cinema = "Cinema";
        StringTable.nightclub = "Nightclub";
        StringTable.beerGarden = "Beer Garden";
        StringTable.iceCreamParlour = "Ice Cream Parlour";
        StringTable.cab = "Cab";

        // hiking is assigned in the activity group here, although StringTable declares it
        // separately. The order of assignments has no effect, because each one writes an
        // independent field.
        StringTable.hiking = "Hiking";
        StringTable.mountainBiking = "Mountain Biking";
        StringTable.cycling = "Cycling";
        StringTable.skiTouring = "Ski touring";
        StringTable.nordicWalking = "Nordic Walking";
        StringTable.horseRiding = "Horse riding";
        StringTable.sledging = "Sledging";
        StringTable.snowshoe = "Snowshoe";
        StringTable.snowboard = "Snowboard";
        StringTable.climbing = "Climbing";
        StringTable.viaFerrata = "Via ferrata";
        // Fields not assigned in this constructor, such as UNNAMED_POI or runningChoice, keep
        // whatever text they held before the instance was created.
        StringTable.running = "Running";
    }
}
