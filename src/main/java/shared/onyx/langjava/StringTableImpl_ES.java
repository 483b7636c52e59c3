/*
 * Switches the shared StringTable texts to Spanish by assigning them in the constructor; the
 * instance stores nothing and exists only for that side effect. StringTableManager finds the class
 * by the "Impl_ES" suffix built from a code such as "es". If this class fails to load, it falls
 * back to the English class.
 */
package shared.onyx.langjava;

/**
 * <p>Spanish String table
 */
public class StringTableImpl_ES {
    /**
     * Must stay a public no-argument constructor in a public class, because it is only called
     * reflectively through Class.newInstance from another package.
     */
    public StringTableImpl_ES() {

        // Every assignment runs even where the text matches another language, such as "5 km" or
        // "WC". This way a table loaded earlier cannot leave its text behind in these fields.
        StringTable.superDuper = "Super Duper!";

        StringTable.superDuperAlt = "Super Duper! 1";

        StringTable.property = "Propiedad";
        StringTable.notFound = "No se ha encontrado";
        StringTable.notInteger = "no es un número entero";
        // The inverted question mark and the accents here are non-ASCII, so the source must be
        // compiled with the encoding it is saved in, or these texts change.
        StringTable.notNumber = "no es un número. (¿Separador decimal incorrecto?)";

        StringTable.detailsHint = "[Pulse] para más detalles";
        StringTable.start = "Inicio";
        StringTable.end = "Final";
        StringTable.startTourInfo = "Inicio, Información del recorrido";
        StringTable.canceledByUser = "Cancelado por el usuario";
        StringTable.ascending = "Ascendente";
        StringTable.descending = "Descendente";
        StringTable.sortByName = "Por nombre";
        StringTable.sortByDate = "Por fecha";

        StringTable.anyDifficulty = "igual";
        StringTable.easy = "fácil";
        StringTable.medium = "medio";
        StringTable.hard = "difícil";
        StringTable.distance5km = "5 km";
        StringTable.distance20km = "20 km";
        StringTable.distance50km = "50 km";
        StringTable.distance100km = "100 km";
        StringTable.durationUpTo1h = "hasta 1h";
        StringTable.durationUpTo2h = "hasta 2h";
        StringTable.durationUpTo4h = "hasta 4h";
        StringTable.moreThan4Hours = "más de 4h";

        StringTable.currentMapPosition = "Ubicación actual en el mapa";
        StringTable.currentGpsPosition = "Ubicación actual GPS";

        StringTable.tourName = "Nombre del tour";
        StringTable.placeName = "Nombre de la localidad";
        StringTable.nameLabel = "Nombre";
        StringTable.distanceLabel = "eliminación";
        StringTable.difficultyLabel = "Dificultad";
        StringTable.altitudeLabel = "Metros de altura";
        StringTable.recreationalValueLabel = "Experiencia";

        // Error texts keep the number prefix and the @ count of the default text. 0086 has two
        // markers, and rewording must keep them in the same order.
        StringTable.errorOpenFile = "0021 No se pudo abrir el archivo! '@'";
        StringTable.errorFileNotFound = "0049 Archivo no encontrado: '@'!";
        // The \n is preserved so the message keeps its two-line layout.
        StringTable.errorRenameDirectory = "0051 No se pudo cambiar el nombre del directorio '@'!\nDirectorio no encontrado!";
        StringTable.errorTrackInvalidType = "0085 Track :: tipo de verificación (@) Tipo no válido!";
        StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint (nr = @) argumento fuera de rango, máx: @";
        StringTable.errorSaveTrackPreview = "0088 Almacenamiento de una pista, lo cual descargó con vista previa no está permitido!";
        StringTable.errorIllegalStartToken = "0089 ficha ilegal en la sección de inicio '@'";
        StringTable.errorSectionType = "0090 Track.sectiontype2str (@)";
        StringTable.errorAutosaveFailed = "0091 autoguardado fallado!";
        StringTable.errorTrackPointNull = "0101 TrackPoint - str == null";
        // This placeholder keeps escaped double quotes like the default, unlike the single quotes
        // in the neighbouring lines.
        StringTable.errorTrackPointNoPart = "0102 TrackPoint (\"@\") ninguna parte encontrado!";
        StringTable.errorTrackPointDimensions = "0103 TrackPoint - '@' no es un vector con dimensiones de 2-4!";
        StringTable.errorInvalidTrackPointBinary = "0126 no es válido punto de track! (Binario)";
        StringTable.errorInvalidTrackPointString = "0127 no es válido punto de track! (String)";

        StringTable.waypoint = "Waypoint";
        StringTable.endpoint = "punto final";

        StringTable.navigationPoint = "Punto de navegación";
        StringTable.webcam = "Cámara";
        StringTable.peak = "Superior";
        StringTable.hut = "Choza";
        StringTable.capital = "Capital";
        StringTable.city = "Ciudad";
        StringTable.town = "Ciudad";
        StringTable.village = "Pueblo";
        StringTable.parkingLot = "Estacionamiento";
        StringTable.restaurant = "Restaurante";
        StringTable.gasStation = "Gasolinera";
        StringTable.fastFood = "Comida Rápida";
        StringTable.coffeeShop = "Cafetería";
        StringTable.hospital = "Hospital";
        StringTable.pub = "Pub";
        StringTable.busStation = "Estación De Autobuses";
        StringTable.wc = "WC";
        StringTable.atm = "Cajero automático";
        StringTable.bar = "Bar";
        StringTable.theater = "Teatro";
        StringTable.cinema = "Cine";
        StringTable.nightclub = "Club nocturno";
        StringTable.beerGarden = "Beer Garden";
        StringTable.iceCreamParlour = "Ice Cream Parlour";
        StringTable.cab = "Taxi";

        // The activity names come last here; the order between assignments has no effect, since
        // each writes its own field.
        StringTable.hiking = "Senderismo";
        StringTable.mountainBiking = "Ciclismo de montaña";
        StringTable.cycling = "Ciclismo";
        StringTable.skiTouring = "Esquí de fondo";
        StringTable.nordicWalking = "Nordic walking";
        StringTable.horseRiding = "Equitación";
        StringTable.sledging = "Trineo";
        StringTable.snowshoe = "Raquetas de nieve";
        StringTable.snowboard = "Snowboard";
        StringTable.climbing = "Escalada";
        StringTable.viaFerrata = "Montañismo";
        // Like the other tables, this constructor leaves the file-order block and everything after
        // it in StringTable untouched, so those texts stay as they were.
        StringTable.running = "Correr";
    }
}
