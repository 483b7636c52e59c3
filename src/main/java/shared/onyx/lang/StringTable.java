package shared.onyx.lang;

/**
 * <p>Static text tables of the application.
 * <pre>
 * The defaults are German. StringTableManager replaces them by creating
 * an instance of the matching StringTableImpl_&lt;LANG&gt; class.
 * </pre>
 */
public class StringTable {

    /**
     * Fields are non-final so a StringTableImpl_<LANG> constructor can overwrite them process-wide.
     * Many callers read a field once into a static of their own (menu commands, statistics), so a
     * table must be loaded before those classes initialize. @ marks where a caller fills in a
     * value with StringUtil.fillPlaceholders; each such text holds as many @ as the caller passes
     * values. The source holds non-ASCII literals, so it must be compiled as UTF-8.
     */

    //validators
    public static String valueBelowMinimum = "Der Wert @ ist kleiner als das Minimum @!";
    public static String valueAboveMaximum = "Der Wert @ ist größer als das Maximum @!";
    public static String invalidNumber = "\"@\" ist keine gültige Zahl: @";
    public static String invalidChoice = "\"@\" ist keine gültige Auswahl!";

    //menu commands
    public static String rootTitle = "Hauptmenü";
    public static String whistleTitle = "Pfeife";
    public static String whistleDescription = "Pfeifton als Notsignal abspielen";
    public static String mapTitle = "Karte";
    public static String mapDescription = "Karte öffnen";
    public static String closeMapTitle = "Karte schließen";
    public static String closeMapDescription = "Die aktuelle Karte schließen";
    public static String gpsTitle = "GPS";
    public static String gpsDescription = "GPS-Empfänger öffnen, schließen und suchen";
    public static String helpTitle = "Hilfe";
    public static String helpDescription = "Hilfe und Dokumentation";
    public static String propertiesTitle = "Einstellungen";
    public static String propertiesDescription = "Einstellungen der Anwendung ändern";
    public static String exitTitle = "Beenden";
    public static String exitDescription = "Die Anwendung beenden";
    public static String waypointsTitle = "Wegpunkte";
    public static String waypointsDescription = "Wegpunkte anlegen und verwalten";
    public static String addWaypointTitle = "Wegpunkt setzen";
    public static String addWaypointDescription = "Einen Wegpunkt an der Kartenposition setzen";
    public static String waypointListTitle = "Wegpunktliste";
    public static String waypointListDescription = "Alle Wegpunkte anzeigen";
    public static String setTargetTitle = "Ziel setzen";
    public static String setTargetDescription = "Die Kartenposition als Ziel setzen";
    public static String removeTargetTitle = "Ziel entfernen";
    public static String removeTargetDescription = "Das aktuelle Ziel entfernen";
    public static String tracksTitle = "Tracks";
    public static String tracksDescription = "Tracks aufzeichnen, öffnen und bearbeiten";
    public static String recordTrackTitle = "Track aufzeichnen";
    public static String recordTrackDescription = "Die Aufzeichnung eines Tracks starten oder beenden";
    public static String editTrackTitle = "Track bearbeiten";
    public static String editTrackDescription = "Route planen und Track bearbeiten";
    public static String editTrackInfoTitle = "Track-Infos bearbeiten";
    public static String editTrackInfoDescription = "Name und Beschreibung des Tracks bearbeiten";
    public static String trackItemTitle = "Track";
    public static String trackItemDescription = "Den aktuellen Track anzeigen";
    public static String closeTrackTitle = "Track schließen";
    public static String closeTrackDescription = "Den aktuellen Track schließen";
    public static String trackInfoTitle = "Track-Info";
    public static String trackInfoDescription = "Informationen zum aktuellen Track";
    public static String trackInfoAltTitle = "Track-Menü";
    public static String trackInfoAltDescription = "Aktionen für den gewählten Track";
    public static String distanceStartTitle = "Track navigieren";
    public static String distanceStartDescription = "Zum Anfang des Tracks navigieren";
    public static String nmsSendTitle = "Track senden";
    public static String nmsSendAltTitle = "Track teilen";
    public static String nmsSendAltDescription = "Den Track mit einer anderen App teilen";
    public static String addWaypointTrackTitle = "Track-Informationen";
    public static String openTrackTitle = "Track kopieren";
    public static String openTrackAltTitle = "Neuer Track";
    public static String openTrackBTitle = "Als GPX exportieren";
    public static String openTrackCTitle = "Track importieren";
    public static String openTrackDTitle = "Track laden";
    public static String trackETitle = "Pfad und Datum";
    public static String targetSetFTitle = "Navigation starten";
    public static String targetSetFDescription = "Ein Ziel wählen und dorthin navigieren";
    public static String searchTitle = "Suche";
    public static String searchLocalTitle = "Umgebungssuche";
    public static String searchLocalDescription = "In der Umgebung eines Punktes suchen";
    public static String searchTrackTitle = "Tourensuche";
    public static String searchTrackDescription = "Touren online suchen";
    public static String searchResultsTitle = "Suchergebnisse";
    public static String searchResultsDescription = "Die letzten Suchergebnisse anzeigen";
    public static String historyTitle = "Verlauf";
    public static String historyDescription = "Zuletzt verwendete Orte und Tracks";
    public static String directoryTitle = "Favoriten";
    public static String directoryDescription = "Gespeicherte Favoriten in Ordnern";
    public static String view3dTitle = "3D-Ansicht";
    public static String berg3dTitle = "Berge 3D";
    public static String berg3dDescription = "Die Landschaft dreidimensional anzeigen";
    public static String angleTitle = "Blickwinkel";
    public static String angleDescription = "Den Blickwinkel der 3D-Ansicht ändern";
    public static String sunTitle = "Sonnenstand";
    public static String sunDescription = "Licht und Schatten nach dem Sonnenstand";
    public static String binocularsTitle = "Fernglas";
    public static String binocularsDescription = "Die Blickrichtung folgt dem Kompass";
    public static String zoomTitle = "Zoom";
    public static String vectorTitle = "Vektorkarte";
    public static String vectorATitle = "Standard";
    public static String vectorADescription = "Kartendarstellung Standard";
    public static String vectorBTitle = "Wandern";
    public static String vectorBDescription = "Kartendarstellung für Wanderer";
    public static String vectorCTitle = "Radfahren";
    public static String vectorCDescription = "Kartendarstellung für Radfahrer";
    public static String vectorDTitle = "Einfach";
    public static String vectorDDescription = "Vereinfachte Kartendarstellung";
    public static String mapRootTitle = "Karten";
    public static String map2dTitle = "2D-Karte";
    public static String map3dTitle = "3D-Karte";
    public static String mapVectorTitle = "Vektorkarte";
    public static String openMap1Title = "Karte 1";
    public static String openMap2Title = "Karte 2";
    public static String openMap3Title = "Karte 3";
    public static String downloadTitle = "Download";
    public static String downloadATitle = "Karten laden";
    public static String downloadADescription = "Karten für einen Bereich herunterladen";
    public static String downloadBTitle = "Karten entlang der Route";
    public static String downloadBDescription = "Karten entlang einer Route herunterladen";
    public static String downloadCTitle = "Downloads löschen";
    public static String downloadCDescription = "Heruntergeladene Karten löschen";
    public static String downloadDTitle = "Unvollständige Downloads";
    public static String downloadDDescription = "Abgebrochene Kartendownloads fortsetzen";
    public static String downloadETitle = "Ortsdatenbanken";
    public static String downloadEDescription = "Ortsdatenbanken herunterladen";
    public static String downloadFTitle = "Downloads";
    public static String downloadFDescription = "Laufende Downloads anzeigen";
    public static String nmsATitle = "Nachrichten";
    public static String nmsADescription = "Empfangene Nachrichten anzeigen";
    public static String nmsFileTitle = "Datei senden";
    public static String nmsFileDescription = "Eine Datei als Nachricht senden";
    public static String nmsSosTitle = "SOS";
    public static String nmsSosDescription = "Notruf mit der aktuellen Position senden";

    //common commands and texts
    public static String H = "Zurück";
    public static String back = "Zurück";
    public static String cancel = "Abbrechen";
    public static String CANCEL = "Abbrechen";
    public static String ok = "OK";
    public static String yes = "Ja";
    public static String no = "Nein";
    public static String help = "Hilfe";
    public static String retry = "Wiederholen";
    public static String done = "Fertig";
    public static String dismiss = "Schließen";
    public static String neverShow = "Nicht mehr anzeigen";
    public static String confirm = "Bestätigen";
    public static String confirmTitle = "Bestätigung";
    public static String more = "Mehr";
    public static String U = "Übernehmen";
    public static String V = "Löschen";
    public static String I = "Rückgängig";
    public static String j = "Abbrechen";
    public static String k = "OK";
    public static String p = "Info";
    public static String cV = "Bitte bestätigen";
    public static String W = "Bitte warten...";
    public static String e = "Laden...";
    public static String r = "Öffnen";
    public static String T = "Abspielen";

    //images and web
    public static String se = "Keine Bilddaten!";
    public static String sd = "Das Bild konnte nicht geladen werden!";
    public static String invalidUrl = "Ungültige URL";
    public static String notEnoughSpace = "Nicht genug Speicherplatz! Frei: @, benötigt: @";
    public static String linkText = "Link öffnen";
    public static String linkLabel = "Im Browser öffnen";

    //POI categories
    public static String poiCategories = "POI-Kategorien";
    public static String poiFilter = "Nur gewählte Kategorien anzeigen";

    //command kinds, route vehicles
    public static String wA = "Normal";
    public static String wB = "Option";
    public static String wC = "Aktion";
    public static String mN = "Zu Fuß";
    public static String mM = "Fahrrad";
    public static String mL = "Auto";

    //distance navigation
    public static String navDistanceMetersTitle = "Ansage-Abstand (m)";
    public static String navDistanceMetersDescription = "Abstand in Metern, ab dem ein Navigationspunkt angesagt wird";
    public static String navDistanceSecondsTitle = "Ansage-Vorlauf (s)";
    public static String navDistanceSecondsDescription = "Sekunden vor Erreichen eines Navigationspunkts, in denen er angesagt wird";

    //lists and menus
    public static String weightLabel = "Gewichtung";
    public static String changeLayout = "Layout ändern";
    public static String changeOrder = "Reihenfolge ändern";
    public static String commands = "Befehle";
    public static String menuTitle = "Menü";

    //incomplete map downloads
    public static String mapListTitle = "Unvollständige Downloads";
    public static String emptyMapList = "Keine unvollständigen Downloads";
    public static String deleting = "Löschen";

    //bluetooth
    public static String DEVICE_SEARCH_TIMEOUT = "Zeitüberschreitung bei der Gerätesuche (@ ms)!";
    public static String DEVICE_DISCOVERY_FAILED = "Fehler bei der Gerätesuche";
    public static String NO_SERVICE_FOUND = "Kein GPS-Dienst auf dem Gerät gefunden!";
    public static String SERVICE_SEARCH_TIMEOUT = "Zeitüberschreitung bei der Dienstsuche (@ ms)!";

    //track name, save and edit
    public static String mR = "Namensvorschläge";
    public static String tl = "Für Namensvorschläge wird eine Internetverbindung benötigt!";
    public static String tm = "Keine Kartenposition für Namensvorschläge!";
    public static String qk = "Namensvorschläge werden gesucht...";
    public static String nk = "Track öffnen";
    public static String oa = "Name";
    public static String nW = "Datum";
    public static String nY = "Länge";
    public static String hd = "Track-Name wählen";
    public static String hf = "Ortsname";
    public static String hg = "Datum und Ortsname";
    public static String he = "Datum";
    public static String tp = "Der Track-Name konnte nicht übernommen werden!";
    public static String routeContinueHint = "Tippen Sie auf die Karte, um weitere Punkte anzuhängen";
    public static String routeStartHint = "Tippen Sie auf die Karte, um den ersten Punkt zu setzen";
    public static String addPointError = "Der Punkt konnte nicht hinzugefügt werden!";
    public static String routingInProgress = "Route wird berechnet...";
    /**
     * Sent to the route server as locale, which knows EN, DE and IT in upper case.
     */
    public static String languageCode = "DE";
    public static String savingTrack = "Track wird gespeichert";
    public static String emptyTrackHint = "Der Track enthält keine Punkte!";
    public static String detachingTrack = "Track wird geschlossen";
    public static String mh = "Route planen";
    public static String to = "Nichts zum Rückgängigmachen!";
    public static String mf = "Track-Name";
    public static String mO = "Routing";
    public static String mP = "Track aufzeichnen";
    public static String mQ = "Abweichungswarnung";
    public static String tj = "Routing benötigt eine Internetverbindung!";
    public static String tn = "Routing ist nur bei eingeschaltetem Track möglich!";
    public static String mS = "Die Route wird mit OpenStreetMap-Daten berechnet und kann von der angezeigten Karte abweichen.";
    public static String tk = "Der Track-Name konnte nicht gesetzt werden!";

    //track management
    public static String rR = "Der Track konnte nicht geöffnet werden!";
    public static String aR = "Track wird geladen...";
    public static String rT = "Die Kartenauswahl ist fehlgeschlagen!";
    public static String dk = "Metadaten wurden aktualisiert";
    public static String rW = "Die Metadaten konnten nicht aktualisiert werden!";
    public static String mk = "Neuer Wegpunkt";
    public static String mm = "Verborgener Wegpunkt";
    public static String ml = "Wegpunkt bearbeiten";
    public static String tu = "Kein Punkt angegeben!";
    public static String fc = "Filter verwenden";
    public static String fd = "Ungenaue GPS-Positionen bei der Aufzeichnung verwerfen";
    public static String fe = "Neuer Track beim Start";
    public static String ff = "Beim Start der Anwendung einen neuen Track beginnen";
    public static String eJ = "Aufzeichnungsintervall (m)";
    public static String eK = "Mindestabstand in Metern zwischen zwei aufgezeichneten Punkten";
    public static String eN = "Länge der Spur";
    public static String eO = "Anzahl der Punkte, die die automatische Spur behält (0 = aus)";
    public static String eP = "Automatische Spur";
    public static String eQ = "Wann die zurückgelegte Strecke als Spur angezeigt wird";
    /** Index = mode: 0 off, 1 only while no location track without path, 2 always. */
    public static String[] eR = {"Aus", "Automatisch", "Immer"};
    public static String fb = "Tracks kopiert nach";
    public static String ry = "Die Tracks konnten nicht kopiert werden!";
    public static String eY = "Track-Verzeichnis";
    public static String eZ = "Verzeichnis, in dem Tracks gespeichert werden";
    /** Index = value of "use ape dir": 1 selects the alternate tracks folder. */
    public static String[] fa = {"Standard", "Ape@map-Verzeichnis"};
    public static String rX = "Track-Einstellungen konnten nicht angelegt werden: ";

    //waypoint view
    public static String description = "Beschreibung";
    public static String category = "Kategorie";
    public static String image = "Bild";
    public static String loadImage = "Bild laden";
    public static String saveImage = "Bild speichern";
    public static String loadingImage = "Bild wird geladen...";

    //dialogs and progress
    public static String selectLabel = "Auswählen";
    public static String cancelDialogTitle = "Abbrechen";
    public static String cancelDialogMessage = "Soll der Vorgang abgebrochen werden?";

    //waypoint list
    public static String labelOpen = "Öffnen";
    public static String labelDetails = "Details";
    public static String labelShowOnMap = "Auf Karte zeigen";
    public static String id = "Zu Favoriten";
    public static String labelAddRoute = "Als Route teilen";
    public static String waypoints = "Wegpunkte";
    public static String hiddenTrackHint = "Der Track ist ausgeblendet!";
    public static String hiddenPoiHint = "Der Wegpunkt ist ausgeblendet!";
    public static String clusterDialogMessage = "Diese Gruppe enthält @ Wegpunkte. Sollen alle geladen werden?";
    public static String clusterDialogTitle = "Wegpunktgruppe";

    //display settings
    public static String backLabel = "Zurück";
    public static String busyText = "Bitte warten...";
    public static String displayLightTitle = "Displaybeleuchtung";
    public static String displayLightText = "Die Displaybeleuchtung eingeschaltet lassen";
    /** Index = value: 0 off, 1 level 50, 2 level 100. */
    public static String[] displayLightChoices = {"Aus", "Gedimmt", "Hell"};
    public static String boldItemTitle = "Fette Auswahl";
    public static String boldItemText = "Den gewählten Menüeintrag fett darstellen";
    public static String prePathTitle = "Vorschau der Strecke";
    public static String prePathText = "Den weiteren Verlauf des Tracks hervorheben";
    public static String navigationTitle = "Navigation";
    public static String navigationText = "Navigation entlang des Tracks";
    /** Index = value: 0 navigation on, 1 symbol only, 2 off. */
    public static String[] navigationChoices = {"Ein", "Nur Symbol", "Aus"};
    public static String useCacheTitle = "3D-Cache verwenden";
    public static String useCacheText = "Berechnete 3D-Daten zwischenspeichern";
    public static String heightFactorTitle = "Überhöhung (%)";
    public static String heightFactorText = "Faktor für die Höhen in der 3D-Ansicht";
    public static String shadowDistTitle = "Schatten in der Ferne";
    public static String shadowDistText = "Auch weit entfernte Schatten berechnen";
    public static String fpsNormalTitle = "Bilder pro Sekunde";
    public static String fpsText = "Höchstzahl der Bilder pro Sekunde in der 3D-Ansicht";
    public static String fpsNavigationTitle = "Bilder pro Sekunde (Navigation)";
    public static String notSupportedTitle = "3D nicht unterstützt";
    public static String notSupportedText = "Dieses Gerät unterstützt die 3D-Ansicht nicht";

    //main menu
    public static String mainMenuTitle = "Menü";
    public static String marketTitle = "Bewerten";
    public static String marketDescription = "Die App im Market bewerten";
    public static String documentationTitle = "Dokumentation";
    public static String documentationDescription = "Symbole und Bedienung";
    public static String sendLogTitle = "Fehlerbericht senden";
    public static String sendLogDescription = "Protokolldateien an den Support senden";
    public static String loadTitle = "Laden";
    public static String loadTrackTitle = "Track laden";
    public static String aboutTitle = "Über";
    public static String aboutDescription = "Version und Lizenzen";
    /** Only the first entry is read. */
    public static String[] usageTitles = {"Nutzungsbedingungen"};
    public static String extraTitle = "Extras";
    public static String aboutDialogTitle = "Über diese App";
    public static String aboutDialogText = "Outdoor-Navigation mit Karten, Tracks und Wegpunkten.";
    public static String loadMessage = "Dateien im Kartenverzeichnis werden beim nächsten Start geladen.";
    public static String loadTrackMessage = "Tracks im Track-Verzeichnis können über das Track-Menü geöffnet werden.";

    //records, history, favourites
    public static String sA = "Kein Schlüssel für diese Daten!";
    public static String jG = "Die Datei existiert nicht mehr!";
    public static String hT = "Alle löschen";
    public static String ae = "Umbenennen";
    public static String hR = "Favoriten";
    public static String ad = "Ordner";
    public static String aa = "Einträge";
    public static String ab = "Eintrag";
    public static String ac = "Ordner";
    public static String da = "Ordner umbenennen";
    public static String db = "Neuer Name";
    public static String if_ = "Favoriten";
    public static String ty = "Kein Ordner gewählt!";
    public static String ib = "Ordner wählen";
    public static String Y = "Neuer Ordner";
    public static String Z = "Ordner";

    //navigation points: name, spoken text
    public static String os = "Keine";
    public static String ot = "Keine Richtungsangabe";
    public static String ou = "Links";
    public static String ov = "Links abbiegen";
    public static String ow = "Rechts";
    public static String ox = "Rechts abbiegen";
    public static String oy = "Links halten";
    public static String oz = "Links halten und abbiegen";
    public static String oA = "Links, dann links";
    public static String oB = "Links abbiegen, danach wieder links";
    public static String oC = "Rechts, dann rechts";
    public static String oD = "Rechts abbiegen, danach wieder rechts";
    public static String oE = "Rechts halten";
    public static String oF = "Rechts halten und abbiegen";
    public static String oG = "Leicht links";
    public static String oH = "Leicht links abbiegen";
    public static String oI = "Leicht rechts";
    public static String oJ = "Leicht rechts abbiegen";
    public static String oK = "Scharf links";
    public static String oL = "Scharf links abbiegen";
    public static String oM = "Scharf rechts";
    public static String oN = "Scharf rechts abbiegen";
    public static String oO = "Abbiegepunkt wählen";
    public static String oq = "Typ";
    public static String or = "Abbiegetyp";

    //account
    public static String uq = "Benutzerkonto";
    public static String uu = "Konto anlegen";
    public static String uy = "Anmelden";
    public static String R = "Angemeldet";
    public static String uI = "Lizenzen dieses Kontos verwenden";
    public static String uG = "Bitte eine E-Mail-Adresse eingeben!";
    public static String uA = "Passwort ändern";
    public static String uF = "Abmelden";
    public static String us = "E-Mail";
    public static String ux = "E-Mail-Adresse einsetzen";
    public static String ut = "Passwort";
    public static String uD = "Passwort anzeigen";
    public static String uv = "Konto anlegen";
    public static String uH = "Bitte ein Passwort eingeben!";
    public static String uC = "Ohne Passwort speichern";
    public static String bV = "OK";
    public static String uw = "Neues Passwort";

    //diagrams
    public static String axisUnit = "km";
    public static String speed = "Geschwindigkeit";
    public static String profile = "Höhenprofil";
    public static String elevation = "Höhe";
    public static String lastGraph = "Zuletzt gewählt";
    public static String speedGraph = "Geschwindigkeit";
    public static String altitudeGraph = "Höhe";
    public static String gradeGraph = "Steigung";
    public static String slopeGraph = "Gefälle";
    public static String bearingGraph = "Richtung";
    public static String graphOptions = "Diagramme";
    public static String mainGraphs = "Hauptdiagramme";
    public static String moreGraphs = "Weitere Diagramme";

    //search
    public static String hr = "Suche";
    public static String wo = "Tourensuche";
    public static String wp = "Touren online suchen";
    public static String bY = "Umgebungssuche";
    public static String bZ = "Orte in der Nähe eines Punktes suchen";
    public static String bH = "Ortsdatenbanken";
    public static String bI = "Ortsdatenbanken herunterladen";
    public static String lX = "Ergebnisse";
    public static String hp = "Suchergebnisse";
    public static String detailsCommandLabel = "Details";
    public static String nextPageLabel = "Weiter";
    public static String previousPageLabel = "Zurück";
    public static String placeSearchTitle = "Ortssuche";
    public static String searchEmptyText = "Keine Treffer ";
    public static String searchHint = "Ortsname eingeben";
    public static String searchingText = "Suche läuft";
    public static String searchFailedText = "Die Suche ist fehlgeschlagen!";
    public static String commandErrorText = "Der Befehl ist fehlgeschlagen!";
    public static String openLabel = "Öffnen";
    public static String mapListErrorText = "Die Kartenliste konnte nicht geladen werden!";

    //coordinates
    public static String coordinateTitle = "Koordinate";
    public static String latitudeLabel = "Breite";
    public static String longitudeLabel = "Länge";
    public static String noDecimalPointAllowed = "In diesem Format ist kein Dezimalpunkt erlaubt!";
    public static String dmsTooShort = "Zu wenige Ziffern für Grad, Minuten und Sekunden!";
    public static String degMinTooShort = "Zu wenige Ziffern für Grad und Minuten!";
    public static String dmsDecimalTooShort = "Zu wenige Ziffern für Grad, Minuten und Dezimalsekunden!";
    public static String coordinateMissing = "Bitte eine Koordinate eingeben!";
    public static String conversionFailed = "Die Koordinate konnte nicht umgerechnet werden!";
    public static String invalidLatitude = "Ungültige Breite: \"@\"";
    public static String invalidLongitude = "Ungültige Länge: \"@\"";
    public static String latitudeName = "Breite:";
    public static String longitudeName = "Länge:";
    public static String altitudeName = "Höhe:";

    //location
    public static String locationStatusOff = "Standort aus";
    public static String locationStatusOn = "Standort ein";
    public static String locationHintTitle = "Standort";
    public static String locationDisabledHint = "Die Standortbestimmung ist ausgeschaltet. Bitte in den Systemeinstellungen einschalten.";
    public static String locationNotSelectedHint = "Es ist keine Standortquelle gewählt.";
    public static String locationExpandedHint = "Die Karte folgt jetzt Ihrem Standort.";
    public static String locationNotFocusedHint = "Ihr Standort liegt außerhalb des Kartenausschnitts.";

    //gps
    public static String noReaderCreated = "Es konnte kein GPS-Leser erzeugt werden!";
    public static String noGpsFound = "Kein GPS-Empfänger gefunden!";
    public static String selectGps = "GPS-Empfänger wählen";
    public static String noGpsSelected = "Kein GPS-Empfänger gewählt!";
    public static String storageInitFailed = "Der GPS-Empfänger konnte nicht gespeichert werden!";
    public static String gpsMenuTitle = "GPS";
    public static String openGpsFailed = "GPS konnte nicht geöffnet werden!";
    public static String closeGpsFailed = "GPS konnte nicht geschlossen werden!";
    public static String searchGpsFailed = "Die GPS-Suche ist fehlgeschlagen!";
    public static String openGpsLabel = "GPS öffnen";
    public static String closeGpsLabel = "GPS schließen";
    public static String showGpsLabel = "GPS-Daten anzeigen";
    public static String searchGpsLabel = "GPS suchen";
    public static String gpsAlreadyOpen = "GPS ist bereits geöffnet!";
    public static String notImplemented = "Nicht implementiert!";
    public static String readerAlreadyStarted = "Der GPS-Leser läuft bereits!";
    public static String reconnectFailed = "GPS-Verbindung verloren, Versuch @ fehlgeschlagen!";

    //store
    public static String bF = "Kaufen";
    public static String bu = "Käufe wiederherstellen";
    public static String nv = "Lizenzcode";
    public static String bs = "Shop";
    public static String bt = "Produkte werden geladen...";
    public static String bG = "Gültig bis";
    public static String np = "Lizenz";
    public static String bD = "Ihre Lizenz";
    public static String ce = "Version ";
    public static String bE = "Aktualisierung";
    public static String ci = "Preis wird geladen";
    public static String cf = "Preis";
    public static String cg = "Jetzt kaufen";
    public static String ch = "Mehr Informationen";
    public static String qi = "Dieses Gerät ist nicht vertrauenswürdig, Käufe sind eventuell nicht möglich.";
    public static String cj = "Bitte warten, bis der Kauf abgeschlossen ist!";
    public static String wG = "Ein Kauf ist noch nicht abgeschlossen!";
    public static String ax = "Kauf";
    public static String wH = "Sie besitzen dieses Produkt bereits (Version ";
    public static String wJ = "Kauf wird durchgeführt...";
    public static String wN = "Der Kauf ist fehlgeschlagen:";
    public static String austrianMapDescription = "Österreichische Karte 1:50.000";
    public static String swissMapNwTitle = "SwissMap Nordwest";
    public static String swissMapNwDescription = "Schweizer Landeskarte der Nordwestschweiz";
    public static String swissMapNeTitle = "SwissMap Nordost";
    public static String swissMapNeDescription = "Schweizer Landeskarte der Nordostschweiz";
    public static String swissMapSeTitle = "SwissMap Südost";
    public static String swissMapSeDescription = "Schweizer Landeskarte der Südostschweiz";
    public static String swissMapSwTitle = "SwissMap Südwest";
    public static String swissMapSwDescription = "Schweizer Landeskarte der Südwestschweiz";
    public static String austrianMapTitle = "AustrianMap";
    public static String corsicaTitle = "Korsika";
    public static String corsicaDescription = "Wanderkarte von Korsika";
    public static String tuscanyTitle = "Toskana";
    public static String tuscanyDescription = "Wanderkarte der Toskana";
    public static String madeiraTitle = "Madeira";
    public static String madeiraDescription = "Wanderkarte von Madeira";
    public static String availableProductsHeader = "Verfügbare Produkte";
    public static String otherRegionProductsHeader = "Produkte für andere Regionen";

    //licenses
    public static String activateLicenses = "Lizenzen aktivieren";
    public static String licensesTitle = "Lizenzen";
    public static String confirmLicensesMessage = "Sollen @ Lizenzen auf diesem Gerät aktiviert werden?";
    public static String loading = "Laden";
    public static String errors = "Fehler";
    public static String resultTitle = "Ergebnis";
    public static String licensesAddedMessage = "Hinzugefügte Lizenzen:";
    public static String noLicenseSelected = "Keine Lizenz gewählt!";
    public static String noLicensesFound = "Keine Lizenzen gefunden";
    public static String licenseSystemHelp = "Erklärung des Lizenzsystems";
    public static String licenseProcessFailed = "Die Lizenz konnte nicht verarbeitet werden!";
    public static String licenseRequestError = "Fehler bei der Lizenzanfrage!";
    public static String actionFailed = "Aktion fehlgeschlagen: \"";
    public static String smsSendFailed = "Die SMS konnte nicht gesendet werden!";
    public static String noOptionSelected = "Bitte bei \"@\" eine Auswahl treffen!";
    public static String invalidInputValues = "Ungültige Eingabe!";
    public static String licenseHelp = "Hilfe zu Lizenzen";
    public static String resetLicenseTask = "Lizenzen zurücksetzen";
    public static String licenseResetTitle = "Lizenzen";
    public static String licenseResetMessage = "Die Lizenzen wurden zurückgesetzt.";
    public static String licenseManagerError = "Fehler in der Lizenzverwaltung: ";
    public static String licenseStoreDeleteError = "Der Lizenzspeicher konnte nicht gelöscht werden!";
    public static String licenseAddedHeader = "Neue Lizenz:";
    public static String licenseDialogTitle = "Lizenz";
    public static String licenseReadError = "Die Lizenz konnte nicht gelesen werden: ";
    public static String licenseMessage0136 = "0136 Die Lizenz ist ungültig!";
    public static String licenseMessage0137 = "0137 Die Lizenz ist abgelaufen!";
    public static String licenseMessage0138 = "0138 Die Lizenz gehört zu einem anderen Gerät!";
    public static String licenseMessage0139 = "0139 Die Lizenz wurde bereits zu oft aktiviert!";
    public static String licenseCodeLabel = "Lizenzcode";
    public static String licenseGroupInfo = "Lizenzgruppe: @";
    public static String licenseBindCountInfo = "Aktivierungen: @ von @";
    public static String licenseValidUntilInfo = "Gültig bis: @";
    public static String bindCountExceeded = "Die Lizenz wurde bereits @ mal aktiviert, es sind keine weiteren Aktivierungen möglich!";
    public static String bindDurationExpired = "Der Aktivierungszeitraum der Lizenz ist abgelaufen!";

    //plug-in downloads, overlays
    public static String download = "Download";
    public static String confirmDelete = "Soll \"@\" gelöscht werden?";
    public static String downloadFailed = "Der Download ist fehlgeschlagen!";
    public static String notice = "Hinweis";
    public static String downloadFinished = "Der Download ist abgeschlossen.";
    public static String layersTitle = "Overlays";
    public static String layersTickerText = "Overlays werden geladen...";
    public static String layerDownloadsLabel = "Weitere Overlays herunterladen";

    //contacts, messages
    public static String lw = "Suchen";
    public static String lU = "Weiter";
    public static String lV = "Zurück";
    public static String ly = "Kontakte";
    public static String lR = "Kontakt suchen";
    public static String lM = "Name";
    public static String ls = "Öffnen";
    public static String lt = "Neue Nachricht";
    public static String lu = "Alle löschen";
    public static String lr = "Nachrichten";
    public static String rG = "Die Nachrichten konnten nicht geladen werden!";
    public static String rH = "Die Karte konnte nicht angehängt werden!";

    //statistics
    public static String heartRateMaxTitle = "Max. Puls";
    public static String heartRateMaxUnit = "bpm";
    public static String DISTANCE_TITLE = "Strecke";
    public static String DISTANCE_UNIT = "km";
    public static String maxSpeedPaceName = "Max. Tempo";
    public static String maxSpeedPaceDescription = "Schnellstes Tempo in min/km";
    public static String CURRENT_HEARTRATE_TITLE = "Puls";
    public static String CURRENT_HEARTRATE_UNIT = "bpm";
    public static String speedTimeName = "Zeit in Bewegung";
    public static String speedTimeDescription = "Zeit, in der Sie sich bewegt haben";
    public static String speedName = "Geschwindigkeit";
    public static String speedDescription = "Aktuelle Geschwindigkeit in km/h";
    /** The keys of the exercise profile, in the order ExerciseSettings registers them. */
    public static String exerciseKeyFirst = "Trainingsart";
    public static String exerciseKeySecond = "Gehstil";
    public static String exerciseKeyThird = "Geschlecht";
    public static String exerciseKeyFourth = "Gewicht (kg)";
    public static String exerciseKeyFifth = "Körpergröße (cm)";
    public static String exerciseKeySixth = "Alter";
    public static String exerciseKeySeventh = "Ausgabe";
    public static String exerciseSuffix = "Trainingsprofil";
    public static String altitudeGainRateTitle = "Steigrate";
    public static String altitudeGainRateUnit = "m/h";
    public static String elapsedTimeName = "Gesamtzeit";
    public static String elapsedTimeDescription = "Zeit seit dem Start";
    public static String maxSpeedName = "Max. Geschwindigkeit";
    public static String maxSpeedDescription = "Höchste Geschwindigkeit in km/h";
    public static String MIN_ALTITUDE_TITLE = "Min. Höhe";
    public static String MIN_ALTITUDE_UNIT = "m";
    public static String averageSpeedName = "Durchschnitt";
    public static String averageSpeedDescription = "Durchschnittsgeschwindigkeit in km/h";
    public static String ALTITUDE_GAIN_TITLE = "Aufstieg";
    public static String ALTITUDE_GAIN_UNIT = "m";
    public static String MAX_ALTITUDE_TITLE = "Max. Höhe";
    public static String MAX_ALTITUDE_UNIT = "m";
    public static String DISTANCE_START_TITLE = "Entfernung zum Start";
    public static String DISTANCE_START_UNIT = "km";
    public static String HEARTRATE_TITLE = "Puls";
    public static String HEARTRATE_UNIT = "bpm";
    public static String elevationLossName = "Höhenmeter";
    public static String elevationLossDescription = "Summe der Höhenmeter";
    public static String averagePaceName = "Durchschnittstempo";
    public static String averagePaceDescription = "Durchschnittliches Tempo in min/km";
    public static String ALTITUDE_TITLE = "Höhe";
    public static String ALTITUDE_UNIT = "m";
    public static String AVERAGE_HEARTRATE_TITLE = "Durchschn. Puls";
    public static String AVERAGE_HEARTRATE_UNIT = "bpm";
    public static String ALTITUDE_LOSS_TITLE = "Abstieg";
    public static String ALTITUDE_LOSS_UNIT = "m";
    public static String HOURGLASS_TITLE = "Restzeit";
    public static String HOURGLASS_UNIT = "h";
    public static String DISTANCE_END_TITLE = "Entfernung zum Ziel";
    public static String DISTANCE_END_UNIT = "km";
    public static String COMPASS_TITLE = "Kompass";
    public static String COMPASS_UNIT = "°";

    //map atlas
    public static String euRegionName = "Europa";
    public static String usedMapsHeader = "Verwendete Karten:";
    public static String overlayTitle = "Overlay";
    public static String atlasTitle = "Atlas";
    public static String specialAtlasSuffix = "Spezialatlas";
    public static String sizePrefix = "Größe";
    public static String sizeUnknown = "Größe unbekannt";
    public static String lq = "Die Karte konnte nicht geladen werden!";
    public static String sm = "Der Inhaltsschlüssel konnte nicht erzeugt werden!";
    public static String sl = "Die Karte ist für ein anderes Gerät freigeschaltet!";
    public static String groupDescription = "Kartengruppe";
    public static String addMapsLabel = "Karten hinzufügen";
    public static String externalMapsLabel = "Externe Karten";
    public static String externalMapsDescription = "Karten aus anderen Quellen einbinden";
    public static String mapPackagesLabel = "Kartenpakete";
    public static String mapPackagesDescription = "Kartenpakete herunterladen";
    public static String vectorMapsLabel = "Vektorkarten";
    public static String vectorMapsDescription = "Vektorkarten herunterladen";

    //track operations
    public static String trackPath = "Pfad";
    public static String startLabel = "Start";
    public static String endLabel = "Ende";
    public static String pleaseWait = "Bitte warten...";
    public static String errorOccurred = "Es ist ein Fehler aufgetreten!";
    public static String loadingTrack = "Track wird geladen...";
    public static String exportingTrack = "Track wird exportiert...";
    public static String noTrackLoaded = "Es ist kein Track geladen!";
    public static String trackMenuTitle = "Karte für den Track wählen";

    //sync
    public static String cancelTitle = "Abbrechen";
    public static String cancelText = "Soll die Synchronisierung abgebrochen werden?";
    public static String okLabel = "OK";

    //settings, about
    /**
     * The message of the alert shown after such a setting changed; the setting's name is the
     * alert's title.
     */
    public static String propertyAlertTitle = "Die Änderung wird nach einem Neustart wirksam.";
    public static String exitLabel = "Beenden";
    public static String marketLabel = "Market";
    public static String dismissLabel = "Später";
    public static String voteRequestText = "Gefällt Ihnen die App? Bitte bewerten Sie sie im Market!";
    public static String openMarketLabel = "Market öffnen";
    public static String versionLabel = "Version";
    public static String fileNameMissing = "Kein Dateiname angegeben!";
    public static String storageSelectFailed = "Der Speicher konnte nicht gewählt werden";
    public static String storageScanFailed = "Die Speicher konnten nicht durchsucht werden";
    public static String notADirectory = "\"@\" ist kein Verzeichnis!";

    //tour search
    public static String extendedTourTypes = "Weitere Tourenarten";
    public static String basicTourTypes = "Tourenarten";
    public static String tourFilterExtended = "Erweiterter Tourenfilter";
    public static String tourFilter = "Tourenfilter";
    public static String maxDistance = "Max. Entfernung";
    public static String maxDuration = "Max. Dauer";
    public static String maxDifficulty = "Max. Schwierigkeit";
    public static String sortOrder = "Sortierung";
    public static String searchSources = "Suchquellen";
    public static String searchOnline = "Online suchen";
    public static String searchOffline = "Offline suchen";
    public static String searchPk2 = "In Kartenpaketen suchen";
    public static String pg = "Tour freischalten";
    public static String oh = "Höhe";

    //app start, storage, urls
    public static String sn = "Die Geräte-ID konnte nicht ermittelt werden";
    public static String z = "Soll ein anderer Speicherort für die Karten gewählt werden?";
    public static String y = "Die vorhandenen Karten können danach verschoben werden.";
    public static String q = "Der Speicherort konnte nicht geändert werden";
    public static String nn = "Soll die Aktion ausgeführt werden?";
    public static String wh = "Optionen";
    /** The two check boxes: copy the whole tree, delete the old folder. */
    public static String[] wi = {"Alle Daten kopieren", "Altes Verzeichnis löschen"};
    public static String F = "Kartenverzeichnis";
    public static String A = "Bitte starten Sie die Anwendung neu.";
    /** Title and question: wk[0] + wk[2], and "old wk[1] new wk[2]". */
    public static String[] wk = {"Kartenverzeichnis", "nach", "verschieben"};
    public static String av = "Hinweis";
    public static String wb = "Das Verschieben kann einige Minuten dauern.";
    public static String activateMapKey = "Kartenschlüssel aktivieren";
    /** Shown as the message after the map with the new key has been opened. */
    public static String mapKeyLink = "Der Online-Schlüssel wurde für diese Karte gespeichert.";
    public static String MAP_UPDATED = "Karte aktualisiert";
    public static String wm = "Karte wird geöffnet";
    public static String mapImportTitle = "Karte importiert";
    public static String mapImportMessage = "Die Karte wurde importiert und kann jetzt geöffnet werden.";
    public static String downloadNotAllowed = "Für diesen Download wird eine Lizenz benötigt!";
    public static String preparingMap = "Karte wird vorbereitet...";
    public static String ao = "Speicherort wählen";
    public static String g = "Interner Speicher";
    public static String h = "Speicherkarte";
    public static String xS = "Die Anfrage konnte nicht verarbeitet werden!";
    public static String invalidParameter = "Ungültiger Parameter: @";
    public static String productNotFound = "Produkt \"@\" nicht gefunden!";

    //statistics pages
    public static String priorityLabel = "Priorität";
    public static String priorityPresetLabel = "Priorität wählen";
    public static String priorityVeryHighChoice = "Sehr hoch";
    public static String priorityHighChoice = "Hoch";
    public static String priorityMediumChoice = "Mittel";
    public static String priorityLowChoice = "Niedrig";
    public static String priorityLowestChoice = "Sehr niedrig";
    public static String enlargementLabel = "Anzeige";
    public static String enlargeChoice = "Vergrößert";
    public static String currentTrackTitle = "Aktueller Track";
    public static String recordingTrackTitle = "Aufzeichnung";

    //exercise profile; the setting names are also the keys of the stored values
    public static String maleChoice = "Männlich";
    public static String femaleChoice = "Weiblich";
    public static String caloriesOutputName = "Kalorien";
    public static String caloriesOutputDescription = "Verbrauchte Kalorien in kcal";
    public static String factor180OutputName = "Faktor 180";
    public static String factor180OutputDescription = "Kalorien geteilt durch 180";
    public static String factor230OutputName = "Faktor 230";
    public static String factor230OutputDescription = "Kalorien geteilt durch 230";
    public static String factor322OutputName = "Faktor 322";
    public static String factor322OutputDescription = "Kalorien geteilt durch 322";
    public static String factor270OutputName = "Faktor 270";
    public static String factor270OutputDescription = "Kalorien geteilt durch 270";
    public static String exerciseTypeSetting = "Trainingsart";
    public static String weightSetting = "Gewicht (kg)";
    public static String walkingStyleSetting = "Gehstil";
    public static String sexSetting = "Geschlecht";
    public static String outputTypeSetting = "Ausgabe";
    public static String walkingChoice = "Gehen";
    public static String speedWalkingChoice = "Schnelles Gehen";
    public static String nordicWalkingChoice = "Nordic Walking";
    public static String exerciseTypeSettingInfo = "Art des Trainings für die Kalorienberechnung";
    public static String walkingStyleSettingInfo = "Gehstil für die Kalorienberechnung";
    public static String sexSettingInfo = "Geschlecht für die Kalorienberechnung";
    public static String weightSettingInfo = "Körpergewicht in Kilogramm";
    public static String bodyHeightSetting = "Körpergröße (cm)";
    public static String bodyHeightSettingInfo = "Körpergröße in Zentimetern";
    public static String ageSetting = "Alter";
    public static String ageSettingInfo = "Alter in Jahren";
    public static String outputTypeSettingInfo = "Angezeigter Wert des Trainingsprofils";

    //colours, named after their colour values
    public static String gX = "Neue Farbe";
    public static String gT = "Farbpalette";
    public static String gF = "Magenta";
    public static String gG = "Rot";
    public static String gH = "Blau";
    public static String gI = "Grün";
    public static String gJ = "Gelb";
    public static String gK = "Orange";
    public static String gL = "Schwarz";
    public static String gM = "Weiß";
    public static String gN = "Hellblau";
    public static String gO = "Eisblau";
    public static String gP = "Hellgrün";
    public static String gQ = "Violett";
    public static String gR = "Dunkelblau";
    public static String gS = "Hintergrund";
    public static String gU = "Farbe wählen";
    public static String gV = "Vorschau";
    public static String gW = "Name";

    //tours
    public static String durationLabel = "Dauer ";
    public static String ascentLabel = "Aufstieg ";
    public static String altitudeLabel = "Höhe ";
    public static String downloadingTour = "Tour wird heruntergeladen...";

    //sounds
    public static String closeLabel = "Schließen";
    public static String soundRecordTitle = "Ton aufnehmen";
    public static String fileNameLabel = "Dateiname";
    public static String recordingStatus = "Aufnahme";
    public static String startRecordingLabel = "Aufnahme starten";
    public static String stopRecordingLabel = "Aufnahme beenden";
    public static String noticeTitle = "Hinweis";
    public static String recordingUnavailableMessage = "Auf diesem Gerät ist keine Tonaufnahme möglich.";
    public static String standardSoundName = "Standard";
    public static String standardSoundText = "Ton für allgemeine Meldungen";
    public static String importantSoundName = "Wichtig";
    public static String importantSoundText = "Ton für wichtige Meldungen";
    public static String importantAlarmSoundName = "Wichtiger Alarm";
    public static String importantAlarmSoundText = "Ton und Vibration für wichtige Meldungen";
    public static String alarmSoundName = "Alarm";
    public static String alarmSoundText = "Ton für Alarme";
    public static String turnLeftSoundName = "Links abbiegen";
    public static String turnLeftSoundText = "Ansage vor einer Linkskurve";
    public static String turnRightSoundName = "Rechts abbiegen";
    public static String turnRightSoundText = "Ansage vor einer Rechtskurve";
    public static String turnLeft1SoundName = "Links halten";
    public static String turnLeft1SoundText = "Ansage vor einer leichten Linkskurve";
    public static String turnLeft2SoundName = "Zweimal links";
    public static String turnLeft2SoundText = "Ansage vor zwei Linkskurven";
    public static String turnRight1SoundName = "Rechts halten";
    public static String turnRight1SoundText = "Ansage vor einer leichten Rechtskurve";
    public static String turnRight2SoundName = "Zweimal rechts";
    public static String turnRight2SoundText = "Ansage vor zwei Rechtskurven";
    public static String soundSettingsTitle = "Töne";
    public static String soundFileLabel = "Tondatei";
    public static String vibrateLabel = "Vibrieren";
    public static String chooseFileLabel = "Datei wählen";
    public static String recordSoundLabel = "Aufnehmen";
    public static String playSoundLabel = "Abspielen";
    public static String resetSoundLabel = "Standardton";
    public static String chooseSoundFileTitle = "Tondatei wählen";

    //map browser
    public static String il = "Karten neu laden";
    public static String iu = "Offline-Daten löschen";
    public static String iv = "Cache leeren";
    public static String iw = "Gruppe zuweisen";
    public static String ix = "Aus Gruppe entfernen";
    public static String iy = "Gruppe auflösen";
    public static String ij = "Zoom";
    public static String hD = "Aktualisieren";
    public static String ih = "Schnellzugriff";
    public static String dz = "Version wählen";
    public static String dA = "Online-Schlüssel";
    public static String kW = "Karten";
    public static String qg = "Die aktuelle Karte kann nicht gelöscht werden!";
    public static String nq = "Die Lizenzanfrage wird gesendet.";
    public static String sB = "Lizenzanfrage";
    public static String st = "Für diese Karte ist keine Lizenz vorhanden!";
    public static String qm = "Die Karte konnte nicht geöffnet werden!";
    public static String sy = "Die Karte \"@\" ist mit der Lizenz @ an ein anderes Gerät gebunden. Soll die Lizenz auf dieses Gerät übertragen werden?";
    public static String ba = "Die Karte konnte nicht aktiviert werden!";
    public static String dG = "Fehler beim Laden der Karten:";
    public static String hQ = "Karten werden geladen...";
    public static String pH = "Online-Schlüssel";
    public static String pI = "Online-Schlüssel der Karte:";
    public static String SELECT = "Auswählen";
    public static String MAP_SELECTION = "Karte wählen";
    public static String ERROR = "Fehler";
    public static String NO_MAPS = "Keine Karten vorhanden";
    public static String ig = "Schnellzugriff";

    //map views
    public static String mapPositionError = "Die Kartenposition konnte nicht gesetzt werden!";
    public static String routeTitle = "Route";
    public static String routeEndInfo = "Das Ende der Route ist erreicht.";
    public static String routeStartSucceeded = "Route gestartet";
    public static String routeStartFailed = "Die Route konnte nicht gestartet werden";
    public static String outsideMapStatus = "Außerhalb der Karte";
    public static String indoorStatus = "Kein GPS-Empfang";
    public static String focusPointKey = "Fokus";
    public static String lastPositionId = "Letzte Position";
    public static String zoomErrorFormat = "Zoomstufe @ konnte nicht geladen werden!";
    public static String paintError = "Fehler beim Zeichnen der Karte!";
    public static String resizeErrorTitle = "Fehler";
    public static String resizeErrorText = "Die Ansicht konnte nicht an die neue Größe angepasst werden!";
    public static String tileSizeError = "Die Kacheln müssen quadratisch sein!";
    public static String mapError = "Fehler in der Kartenanzeige!";
    public static String distanceUnit = "km";
    public static String statusPrefix = "Ziel:";
    public static String xk = "Diese Funktion ist in dieser Ansicht nicht verfügbar.";
    public static String kl = "Nur 2D-Position";
    public static String bq = "Lizenz kaufen";
    public static String L = "Die Testzeit für diese Karte läuft.";
    public static String M = "Verbleibend";
    public static String N = "Soll eine Lizenz erworben werden?";
    public static String versionChoiceTitle = "Kartenversion";
    public static String xH = "3D-Ansicht wird geladen...";
    public static String bo = "Navigation";
    public static String bp = "Achten Sie beim Navigieren auf den Verkehr und Ihre Umgebung!";
    public static String cE = "Schatten werden berechnet...";
    public static String vY = "Die 3D-Ansicht konnte nicht gestartet werden, die 2D-Karte wird geladen.";
    public static String a = "Die Testzeit ist abgelaufen. Für diesen Bereich wird eine Lizenz benötigt.";
    public static String b = "Für diesen Bereich ist eine Region freigeschaltet.";
    public static String iq = "Kartenbereich laden";
    public static String is = "Größe des Kartenbereichs";
    public static String bi = "Höhendaten";
    public static String directionPointer = "Richtungspfeil";
    public static String directionPointerInfo = "Welche Richtung der Pfeil in der Kartenmitte zeigt";
    /** Index = mode: 0 none, 1 raw, 2 output, 3 locked, 4 dynamic heading. */
    public static String[] directionPointerChoices = {"Aus", "Rohwert", "Geglättet", "Fixiert", "Dynamisch"};
    public static String compass = "Kompass";
    public static String compassInfo = "Anzeige der Kompassrose";
    /** Index = mode: 0 none, 1 locked, 2 normal, 3 only locked, 4 only auto heading. */
    public static String[] compassChoices = {"Aus", "Fixiert", "Normal", "Nur fixierte Richtung", "Nur automatische Richtung"};
    public static String centralPoint = "Mittelpunkt";
    public static String centralPointInfo = "Anzeige des Punktes in der Kartenmitte";
    /** Index = value: 0 off, 1 always, 2 only while the pane is shown. */
    public static String[] centralPointChoices = {"Aus", "Immer", "Nur bei Anzeige"};
    public static String xv = "Karten";
    public static String xw = "Overlays";
    public static String xy = "POIs";
    public static String xz = "Einstellungen";
    public static String an = "Vollversion";
    public static String am = "Testversion";
    public static String messageTitle = "Hinweis";
    public static String cacheCleared = "Der Cache wurde geleert.";
    public static String ha = "Info";
    public static String eW = "Info oben";
    public static String eX = "Die Infoleiste am oberen Rand anzeigen";
    public static String commandError = "Der Befehl \"@\" ist fehlgeschlagen!";
    public static String errorDistanceTitle = "Max. Abstand (m)";
    public static String errorDistanceInfo = "Punkte, die weiter als dieser Abstand vom vorigen Punkt liegen, werden verworfen";
    public static String errorSpeedTitle = "Max. Geschwindigkeit (km/h)";
    public static String errorSpeedInfo = "Punkte mit höherer Geschwindigkeit werden verworfen";
    public static String trackCenterError = "Der Track konnte nicht zentriert werden!";
    public static String pointInfoError = "Die Punktinformation konnte nicht angezeigt werden!";
    public static String tA = "Für diesen Schnellzugriff ist keine Karte festgelegt!";

    //map downloads
    public static String noConnection = "Keine Internetverbindung!";
    public static String noMapOrRoute = "Keine Karte oder Route für den Download!";
    public static String mapNotSupported = "Für diese Karte ist kein Download möglich!";
    public static String confirmDownloadTitle = "Download";
    public static String confirmDownloadText = "Sollen die Karten jetzt heruntergeladen werden?";
    public static String of = "von";
    public static String noDownloadNeeded = "Alle Karten sind bereits vorhanden.";
    public static String connectionFailed = "Verbindung fehlgeschlagen:";
    public static String googleMapNotice = "Die Google-Karten dürfen nur gemäß den Nutzungsbedingungen von Google verwendet werden.";
    public static String germanyMapNotice = "Die Nutzung dieser Karte unterliegt den Lizenzbedingungen des Herausgebers.";
    public static String hiddenMapNotice = "Die Karte ist ausgeblendet.";
    public static String licenseRequired = "Für diese Karte wird eine Lizenz benötigt!";
    public static String qh = "Die Kacheln müssen quadratisch sein!";
    public static String rA = "Fehler beim Laden einer Kachel";
    public static String progressTicker = "Bitte warten...";
    public static String confirmMessage = "Soll \"@\" ausgeführt werden?";
    public static String errorMessage = "Der Vorgang ist fehlgeschlagen!";
    public static String confirmLabel = "Bestätigen";
    public static String warningTitle = "Warnung";
    public static String refreshLabel = "Aktualisieren";
    public static String hintPickStart = "Tippen Sie auf die erste Ecke des Bereichs";
    public static String areaTooLarge = "Der Bereich ist zu groß! Höchstens @ km.";
    public static String hintAreaOk = "Bereich gewählt, bitte bestätigen";
    public static String hintPickEnd = "Tippen Sie auf die gegenüberliegende Ecke";
    public static String loadLabel = "Laden";
    public static String summaryOf = "erledigt, ";
    public static String summaryUnit = "MB. ";
    public static String summaryMissing = "fehlen";
    public static String errorTitle = "Fehler";

    //map symbols
    public static String trackPenSizeTitle = "Track-Strichstärke";
    public static String trackPenSizeHelp = "Stärke der Linie, mit der Tracks gezeichnet werden";
    /** Index = pen size: small, medium, large, huge. */
    public static String[] penSizeChoices = {"Dünn", "Mittel", "Dick", "Sehr dick"};
    public static String pointerSizeTitle = "Größe des Zeigers";
    public static String pointerSizeHelp = "Größe des Positionszeigers";
    /** Index = size: scale 0.4, 0.7, 1.0, 2.0. */
    public static String[] symbolSizeChoices = {"Sehr klein", "Klein", "Normal", "Groß"};
    public static String pointSizeTitle = "Größe der Punkte";
    public static String pointSizeHelp = "Größe der Wegpunkte auf der Karte";
    public static String trackColorTitle = "Track-Farbe";
    public static String trackColorHelp = "Farbe geöffneter Tracks";
    public static String spurColorTitle = "Spur-Farbe";
    public static String spurColorHelp = "Farbe der automatisch aufgezeichneten Spur";
    public static String courseColorTitle = "Routen-Farbe";
    public static String courseColorHelp = "Farbe der geplanten Route";
    public static String pointerColorTitle = "Zeiger-Farbe";
    public static String pointerColorHelp = "Farbe des Positionszeigers";
    public static String pointColorTitle = "Punkt-Farbe";
    public static String pointColorHelp = "Farbe der Wegpunkte";
    public static String wptShowDistance = "Wegpunkt-Abstand (m)";
    public static String wptShowDistanceInfo = "Wegpunkte innerhalb dieses Abstands werden angezeigt";
    public static String endpointSize = "Größe des Zielpunkts";
    public static String endpointSizeInfo = "Größe, mit der der Zielpunkt gezeichnet wird";
    /** Index = size: scale 0.75, 1, 1.25. */
    public static String[] endpointSizeChoices = {"Klein", "Normal", "Groß"};
    public static String poiInfoError = "Die POI-Information konnte nicht angezeigt werden!";

    //poi storage, devices
    public static String DEFAULT_STORAGE = "Eigene Wegpunkte";
    public static String serviceMissingTitle = "Dienst fehlt";
    public static String serviceMissingMessage = "Der benötigte Dienst ist nicht installiert. Soll er heruntergeladen werden?";
    public static String channelNotAvailable = "Kein Kanal verfügbar";
    public static String otherFailure = "Unbekannter Fehler";
    public static String dependencyNotInstalled = "Plug-in nicht installiert";
    public static String unrecognized = "Unbekannter Status";
    public static String requestFailed = "Anfrage fehlgeschlagen";
    public static String missingPluginText = "Für den Pulsmesser wird ein Plug-in benötigt";
    public static String missingPluginHint = "Es kann kostenlos im Market installiert werden.";
    public static String installPluginPrompt = "Jetzt installieren?";

    //waypoints controller, screens
    public static String reminderTitle = "Hinweis";
    public static String mapHiddenMessage = "Die Karte ist ausgeblendet, Wegpunkte können erst nach dem Einblenden gesetzt werden.";
    /** Used as prefix of a String.format pattern, so it must hold no %. */
    public static String time = "Zeit";
    public static String day = "Tag";
    public static String month = "Monat";
    public static String diagram = "Diagramm";

}
