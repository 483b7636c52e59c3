/*
 * Switches the shared StringTable texts to Italian by assigning them in the constructor; the
 * created object carries no state of its own. StringTableManager loads it by the "Impl_IT" suffix
 * built from a code such as "it". If loading fails, it falls back to the English table.
 */
package shared.onyx.langjava;

/**
 * <p>Italian String table
 */
public class StringTableImpl_IT {
    /**
     * Called only reflectively through Class.newInstance from another package, so both the class
     * and this no-argument constructor have to stay public.
     */
    public StringTableImpl_IT() {
        // Identical text is still assigned so that a previously loaded language's value is
        // replaced.
        StringTable.superDuper = "Super duper!";

        StringTable.superDuperAlt = "Super duper! 1";

        StringTable.property = "Proprietà";
        StringTable.notFound = "Non trovato";
        StringTable.notInteger = "non è un numero intero";
        StringTable.notNumber = "non è un numero! (Separatore decimale sbagliato?)";

        StringTable.detailsHint = "Per i dettagli [Premi]";
        StringTable.start = "Inizio";
        StringTable.end = "Fine";
        StringTable.startTourInfo = "Inizia, Tour Info";
        // The apostrophe needs no escaping inside a Java string literal, unlike a double quote.
        StringTable.canceledByUser = "Annullato dall'utente";
        StringTable.ascending = "Ascendente";
        StringTable.descending = "Discendente";
        StringTable.sortByName = "Per nome";
        StringTable.sortByDate = "Per Data";

        StringTable.anyDifficulty = "non importa";
        StringTable.easy = "facile";
        StringTable.medium = "medio";
        StringTable.hard = "difficile";
        StringTable.distance5km = "5 km";
        StringTable.distance20km = "20 km";
        StringTable.distance50km = "50 km";
        StringTable.distance100km = "100 km";
        StringTable.durationUpTo1h = "fino ad 1h";
        StringTable.durationUpTo2h = "fino a 2h";
        StringTable.durationUpTo4h = "fino a 4h";
        StringTable.moreThan4Hours = "più di 4 ore";

        StringTable.currentMapPosition = "Posizione attuale mappa";
        StringTable.currentGpsPosition = "Posizione attuale GPS";

        StringTable.tourName = "Nome escursione";
        StringTable.placeName = "Nome del luogo";
        StringTable.nameLabel = "Nome";
        StringTable.distanceLabel = "rimozione";
        StringTable.difficultyLabel = "Difficoltà";
        StringTable.altitudeLabel = "Altitudine";
        StringTable.recreationalValueLabel = "Valore dell'esperienza";

        // This block keeps the number prefixes and @ counts of the default error texts, e.g. 0086
        // with two markers. It uses single quotes around the @ markers instead of escaped double
        // quotes.
        StringTable.errorOpenFile = "0021 Konnte Datei nicht öffnen! '@'";
        StringTable.errorFileNotFound = "0049 File Not found: '@'!";
        // The \n is kept, so the message splits into the same two lines as in the other tables.
        StringTable.errorRenameDirectory = "0051 Rename directory '@' failed!\nDirectory not found!";
        StringTable.errorTrackInvalidType = "0085 Track::checkType(@) Invalid Type!";
        StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint(nr=@) argument out of range, max:  @";
        StringTable.errorSaveTrackPreview = "0088 Saving a track, which was loaded with preview is not allowed!";
        StringTable.errorIllegalStartToken = "0089 Illegal token in start section '@'";
        StringTable.errorSectionType = "0090 Track.sectiontype2str(@)";
        StringTable.errorAutosaveFailed = "0091 Autosave failed!";
        StringTable.errorTrackPointNull = "0101 TrackPoint - str==null";
        StringTable.errorTrackPointNoPart = "0102 TrackPoint('@') no part found!";
        StringTable.errorTrackPointDimensions = "0103 Trackpoint - '@' not a vector with 2-4 dimensions!";
        // These two contain non-ASCII characters, so the source encoding used at compile time
        // matters here as well.
        StringTable.errorInvalidTrackPointBinary = "0126 Ungültiger TrackPunkt! (binary)";
        StringTable.errorInvalidTrackPointString = "0127 Ungültiger TrackPunkt! (string)";

        StringTable.waypoint = "Waypoint";
        StringTable.endpoint = "endpoint";

        StringTable.navigationPoint = "Punto Navigation";
        StringTable.webcam = "Macchina fotografica";
        StringTable.peak = "Top";
        StringTable.hut = "Capanna";
        StringTable.capital = "Capitale";
        StringTable.city = "Città";
        StringTable.town = "Città";
        StringTable.village = "Villaggio";
        StringTable.parkingLot = "Posteggio";
        StringTable.restaurant = "Ristorante";
        StringTable.gasStation = "Distributore di benzina";
        StringTable.fastFood = "Fast Food";
        StringTable.coffeeShop = "Caffetteria";
        StringTable.hospital = "Ospedale";
        StringTable.pub = "Pub";
        StringTable.busStation = "Stazione Degli Autobus";
        StringTable.wc = "WC";
        StringTable.atm = "ATM";
        StringTable.bar = "Bar";
        StringTable.theater = "Teatro";
        StringTable.cinema = "Cinema";
        StringTable.nightclub = "Locale notturno";
        StringTable.beerGarden = "Beer Garden";
        StringTable.iceCreamParlour = "Ice Cream Parlour";
        StringTable.cab = "Taxi";

        // The activity names are grouped last. Each line writes an independent field, so moving
        // lines within the constructor changes nothing.
        StringTable.hiking = "Escursioni";
        StringTable.mountainBiking = "Mountain bike";
        StringTable.cycling = "Ciclismo";
        StringTable.skiTouring = "Sci alpinismo";
        StringTable.nordicWalking = "Nordic Walking";
        StringTable.horseRiding = "Equitazione";
        StringTable.sledging = "Slittino";
        StringTable.snowshoe = "Racchette da neve";
        StringTable.snowboard = "Snowboard";
        StringTable.climbing = "Arrampicata";
        StringTable.viaFerrata = "Alpinismo";
        // Fields from the file-order block to the end of StringTable are not assigned here, so
        // they keep the text they held before this instance was created.
        StringTable.running = "Corsa";
    }
}
