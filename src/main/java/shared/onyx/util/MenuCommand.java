/*
 * Defines a fixed tree of menu commands as static fields. Each command keeps its parent, an order
 * number, a title and description read from StringTable, an icon file name, a visibility flag and
 * an optional help link. Parents are declared above their children because static fields
 * initialize top to bottom; a parent still null at that point would make getParent report ROOT.
 * withHelpUrl is chained onto constructors to derive the link from the title, and createChild
 * makes numbered entries at runtime.
 */
package shared.onyx.util;

import shared.onyx.lang.StringTable;

public class MenuCommand implements Labeled {

	/**
	 * Null for top-level entries; getParent substitutes ROOT in that case.
	 */
	private MenuCommand parent;
	/**
	 * Serves both as the display label and as the source of the help page name.
	 */
	private String title;
	private String menuTitle;
	/**
	 * A file name only, and several commands share one, such as open_track.svg.
	 */
	private String iconPath;
	private String description;
	/**
	 * Null unless withHelpUrl ran, or unless createChild copied it from the command it was called
	 * on.
	 */
	private String helpUrl;
	/**
	 * Counts the entries made by createChild since the last resetChildCount and offsets their
	 * order values.
	 */
	private int childCount;
	/**
	 * Values rise in declaration order and stay inside each group's thousand range, for example
	 * 4100 to 4500 under SEARCH at 4000.
	 */
	private int order;
	/**
	 * False for every command that another constant names as its parent, and also for
	 * WAYPOINT_LIST.
	 */
	private boolean visible;

	/**
	 * ROOT also has a null parent, so ROOT.getParent() returns ROOT itself; a walk up by getParent
	 * must stop at ROOT, not at null.
	 */
	public static MenuCommand ROOT                                        = new MenuCommand(null, 100, StringTable.rootTitle, "", "", null, false);
	public static MenuCommand WHISTLE                                     = new MenuCommand(ROOT, 200, StringTable.whistleTitle, "whistle.svg", StringTable.whistleDescription, null, true);
	/**
	 * StringTable values are read once here, during class initialization; reassigning them later
	 * changes neither the titles nor the help links already built.
	 */
	public static MenuCommand MAP                                         = new MenuCommand(ROOT, 300, StringTable.mapTitle, "map.svg", StringTable.mapDescription, null, true).withHelpUrl();
	public static MenuCommand CLOSE_MAP                                   = new MenuCommand(ROOT, 400, StringTable.closeMapTitle, "close_map.svg", StringTable.closeMapDescription, null, true).withHelpUrl();
	public static MenuCommand GPS                                         = new MenuCommand(ROOT, 600, StringTable.gpsTitle, "gps.svg", StringTable.gpsDescription, null, true).withHelpUrl();
	public static MenuCommand HELP                                        = new MenuCommand(ROOT, 700, StringTable.helpTitle, "help.svg", StringTable.helpDescription, null, true).withHelpUrl();
	public static MenuCommand PROPERTIES                                  = new MenuCommand(ROOT, 800, StringTable.propertiesTitle, "prop.svg", StringTable.propertiesDescription, null, true).withHelpUrl();
	public static MenuCommand EXIT                                        = new MenuCommand(ROOT, 900, StringTable.exitTitle, "exit.svg", StringTable.exitDescription, null, true).withHelpUrl();

	/**
	 * Top-level groups pass null as parent, yet getParent reports ROOT for them.
	 */
	public static MenuCommand WAYPOINTS                                   = new MenuCommand(null, 1000, StringTable.waypointsTitle, "wp.svg", StringTable.waypointsDescription, null, false);
	public static MenuCommand ADD_WAYPOINT                                = new MenuCommand(WAYPOINTS, 1100, StringTable.addWaypointTitle, "add_wp.svg", StringTable.addWaypointDescription, null, true);
	public static MenuCommand WAYPOINT_LIST                               = new MenuCommand(WAYPOINTS, 1200, StringTable.waypointListTitle, "wp_list.svg", StringTable.waypointListDescription, null, false).withHelpUrl();

	public static MenuCommand SET_TARGET                                  = new MenuCommand(WAYPOINTS, 1300, StringTable.setTargetTitle, "zielpunkt_set.svg", StringTable.setTargetDescription, null, true).withHelpUrl();
	public static MenuCommand REMOVE_TARGET                               = new MenuCommand(WAYPOINTS, 1400,StringTable.removeTargetTitle, "zielpunkt_remove.svg", StringTable.removeTargetDescription, null, true).withHelpUrl();


	public static MenuCommand TRACKS                                      = new MenuCommand(null, 2000, StringTable.tracksTitle, "track.svg", StringTable.tracksDescription, null, false);
	public static MenuCommand RECORD_TRACK                                = new MenuCommand(TRACKS, 2100, StringTable.recordTrackTitle, "record_track.svg", StringTable.recordTrackDescription, null, true).withHelpUrl();
	public static MenuCommand EDIT_TRACK                                  = new MenuCommand(TRACKS, 2200, StringTable.editTrackTitle, "edit_track.svg", StringTable.editTrackDescription, null, true).withHelpUrl();
	public static MenuCommand EDIT_TRACK_INFO                             = new MenuCommand(TRACKS, 2300, StringTable.editTrackInfoTitle, "edit_track.svg", StringTable.editTrackInfoDescription, null, true).withHelpUrl();
	public static MenuCommand TRACK_ITEM                                  = new MenuCommand(TRACKS, 2400, StringTable.trackItemTitle, "track.svg", StringTable.trackItemDescription, null, true).withHelpUrl();

	public static MenuCommand CLOSE_TRACK                                 = new MenuCommand(TRACKS, 2500, StringTable.closeTrackTitle, "close_track.svg", StringTable.closeTrackDescription, null, true).withHelpUrl();
	public static MenuCommand TRACK_INFO                                  = new MenuCommand(TRACKS, 2600, StringTable.trackInfoTitle, "info_track.svg", StringTable.trackInfoDescription, null, true);
	public static MenuCommand TRACK_INFO_ALT                              = new MenuCommand(TRACKS, 2700, StringTable.trackInfoAltTitle, "info_track.svg", StringTable.trackInfoAltDescription, null, true);
	public static MenuCommand DISTANCE_START                              = new MenuCommand(TRACKS, 2810, StringTable.distanceStartTitle, "statistic_distance_start.svg", StringTable.distanceStartDescription, null, true);
	/**
	 * The title string is passed again as the description, so both show the same text.
	 */
	public static MenuCommand NMS_SEND                                    = new MenuCommand(TRACKS, 2820, StringTable.nmsSendTitle, "nms_send.svg", StringTable.nmsSendTitle, null, true);
	public static MenuCommand NMS_SEND_ALT                                = new MenuCommand(TRACKS, 2830, StringTable.nmsSendAltTitle, "nms_send.svg", StringTable.nmsSendAltDescription, null, true);

	public static MenuCommand ADD_WAYPOINT_TRACK                          = new MenuCommand(TRACKS, 2840, StringTable.addWaypointTrackTitle, "add_wp.svg", StringTable.addWaypointTrackTitle, null, true);
	public static MenuCommand OPEN_TRACK                                  = new MenuCommand(TRACKS, 2850, StringTable.openTrackTitle, "open_track.svg", StringTable.openTrackTitle, null, true);
	public static MenuCommand OPEN_TRACK_ALT                              = new MenuCommand(TRACKS, 2855, StringTable.openTrackAltTitle, "open_track.svg", StringTable.openTrackAltTitle, null, true);
	public static MenuCommand OPEN_TRACK_B                                = new MenuCommand(TRACKS, 2860, StringTable.openTrackBTitle, "open_track.svg", StringTable.openTrackBTitle, null, true);
	public static MenuCommand OPEN_TRACK_C                                = new MenuCommand(TRACKS, 2870, StringTable.openTrackCTitle, "open_track.svg", StringTable.openTrackCTitle, null, true);

	public static MenuCommand OPEN_TRACK_D                                = new MenuCommand(TRACKS, 2890, StringTable.openTrackDTitle, "open_track.svg", StringTable.openTrackDTitle, null, true);
	public static MenuCommand TRACK_E                                     = new MenuCommand(TRACKS, 2900, StringTable.trackETitle, "track.svg", StringTable.trackETitle, null, true);


	/**
	 * Top-level like the groups but visible and given a help link; no constant uses it as a
	 * parent, and TOP_LEVEL does not list it.
	 */
	public static MenuCommand TARGET_SET_F                                =  new MenuCommand(null, 3000, StringTable.targetSetFTitle, "zielpunkt_set.svg", StringTable.targetSetFDescription, null, true).withHelpUrl();


	public static MenuCommand SEARCH                                      = new MenuCommand(null, 4000, StringTable.searchTitle, "lsearch.svg", "", null, false);
	public static MenuCommand SEARCH_LOCAL                                = new MenuCommand(SEARCH, 4100, StringTable.searchLocalTitle, "lsearch.svg", StringTable.searchLocalDescription, null, true).withHelpUrl();
	public static MenuCommand SEARCH_TRACK                                = new MenuCommand(SEARCH, 4200, StringTable.searchTrackTitle, "tsearch.svg", StringTable.searchTrackDescription, null, true).withHelpUrl();
	public static MenuCommand SEARCH_RESULTS                              = new MenuCommand(SEARCH, 4300, StringTable.searchResultsTitle, "search_res.svg", StringTable.searchResultsDescription, null, true).withHelpUrl();
	public static MenuCommand HISTORY                                     = new MenuCommand(SEARCH, 4400, StringTable.historyTitle, "history.svg", StringTable.historyDescription, null, true).withHelpUrl();
	public static MenuCommand DIRECTORY                                   = new MenuCommand(SEARCH, 4500, StringTable.directoryTitle, "directory.svg", StringTable.directoryDescription, null, true).withHelpUrl();


	public static MenuCommand VIEW_3D                                    = new MenuCommand(null, 5000, StringTable.view3dTitle, "d_3d.svg", "", null, false);
	public static MenuCommand BERG_3D                                      = new MenuCommand(VIEW_3D, 5100, StringTable.berg3dTitle, "berg_3d.svg", StringTable.berg3dDescription, null, true);
	public static MenuCommand ANGLE                                       = new MenuCommand(VIEW_3D, 5200, StringTable.angleTitle, "angle.svg", StringTable.angleDescription, null, true);
	public static MenuCommand SUN                                         = new MenuCommand(VIEW_3D, 5300, StringTable.sunTitle, "sun.svg", StringTable.sunDescription, null, true);
	public static MenuCommand BINOCULARS                                  = new MenuCommand(VIEW_3D, 5400,StringTable.binocularsTitle, "binoculars.svg", StringTable.binocularsDescription, null, true);

	/**
	 * The title appends a suffix to the zoom title, while the description stays the plain zoom
	 * title.
	 */
	public static MenuCommand ZOOM_NORMAL                                 = new MenuCommand(VIEW_3D, 5500,StringTable.zoomTitle + " Normal", "zoom.svg", StringTable.zoomTitle, null, true);
	public static MenuCommand ZOOM_DETAIL                                 = new MenuCommand(VIEW_3D, 5600,StringTable.zoomTitle + " Detail", "zoom.svg", StringTable.zoomTitle, null, true);


	public static MenuCommand VECTOR                                       = new MenuCommand(null, 6000, StringTable.vectorTitle, "d_3d.svg", "", null, false);
	public static MenuCommand VECTOR_A                                     = new MenuCommand(VECTOR, 6100, StringTable.vectorATitle, "vec.svg", StringTable.vectorADescription, null, true);
	public static MenuCommand VECTOR_B                                     = new MenuCommand(VECTOR, 6200, StringTable.vectorBTitle, "vec.svg", StringTable.vectorBDescription, null, true);
	public static MenuCommand VECTOR_C                                    = new MenuCommand(VECTOR, 6300, StringTable.vectorCTitle, "vec.svg", StringTable.vectorCDescription, null, true);
	public static MenuCommand VECTOR_D                                    = new MenuCommand(VECTOR, 6400, StringTable.vectorDTitle, "vec.svg", StringTable.vectorDDescription, null, true);

	public static MenuCommand MAP_ROOT                                       = new MenuCommand(null, 7000, StringTable.mapRootTitle, "map.svg", "", null, false);
	public static MenuCommand MAP_2D                                    = new MenuCommand(MAP_ROOT, 7100, StringTable.map2dTitle, "d_2d.svg", StringTable.vectorADescription, null, true);
	public static MenuCommand MAP_3D                                     = new MenuCommand(MAP_ROOT, 7200, StringTable.map3dTitle, "d_3d.svg", StringTable.vectorBDescription, null, true);
	public static MenuCommand MAP_VECTOR                                    = new MenuCommand(MAP_ROOT, 7300, StringTable.mapVectorTitle, "vec.svg", StringTable.vectorCDescription, null, true);

	public static MenuCommand OPEN_MAP1                                     = new MenuCommand(MAP_ROOT, 7400, StringTable.openMap1Title, "open_map1.svg", StringTable.openMap1Title, null, true);
	public static MenuCommand OPEN_MAP2                                    = new MenuCommand(MAP_ROOT, 7500, StringTable.openMap2Title, "open_map2.svg", StringTable.openMap2Title, null, true);
	public static MenuCommand OPEN_MAP3                                    = new MenuCommand(MAP_ROOT, 7600, StringTable.openMap3Title, "open_map3.svg", StringTable.openMap3Title, null, true);

	public static MenuCommand DOWNLOAD                                    = new MenuCommand(null, 8000, StringTable.downloadTitle, "download.svg", "", null, false);
	public static MenuCommand DOWNLOAD_A                                    = new MenuCommand(DOWNLOAD, 8050, StringTable.downloadATitle, "map.svg", StringTable.downloadADescription, null, true).withHelpUrl();
	public static MenuCommand DOWNLOAD_B                                    = new MenuCommand(DOWNLOAD, 8200, StringTable.downloadBTitle, "map.svg", StringTable.downloadBDescription, null, true).withHelpUrl();
	public static MenuCommand DOWNLOAD_C                                    = new MenuCommand(DOWNLOAD, 8300, StringTable.downloadCTitle, "close_map.svg", StringTable.downloadCDescription, null, true).withHelpUrl();
	public static MenuCommand DOWNLOAD_D                                    = new MenuCommand(DOWNLOAD, 8400, StringTable.downloadDTitle, "map.svg", StringTable.downloadDDescription, null, true).withHelpUrl();
	public static MenuCommand DOWNLOAD_E                                    = new MenuCommand(DOWNLOAD, 8500, StringTable.downloadETitle, "wp.svg", StringTable.downloadEDescription, null, true).withHelpUrl();
	public static MenuCommand DOWNLOAD_F                                    = new MenuCommand(DOWNLOAD, 8600, StringTable.downloadFTitle, "download.svg", StringTable.downloadFDescription, null, true).withHelpUrl();


	/**
	 * The one title given as a whole literal instead of a StringTable value.
	 */
	public static MenuCommand NMS                                    = new MenuCommand(null, 9000, "NMS", "nms_send.svg", "", null, false);
	public static MenuCommand NMS_A                                    = new MenuCommand(NMS, 9100, StringTable.nmsATitle, "nms_send.svg", StringTable.nmsADescription, null, true).withHelpUrl();
	public static MenuCommand NMS_FILE                                    = new MenuCommand(NMS, 9200, StringTable.nmsFileTitle, "file.svg", StringTable.nmsFileDescription, null, true).withHelpUrl();
	public static MenuCommand NMS_SOS                                    = new MenuCommand(NMS, 9300, StringTable.nmsSosTitle, "nms_sos.svg", StringTable.nmsSosDescription, null, true).withHelpUrl();


	/**
	 * Lists six groups in this order, SEARCH first and ROOT last, and leaves out VIEW_3D, VECTOR,
	 * MAP_ROOT and TARGET_SET_F. It is built after all the fields above, so none of its entries is
	 * null.
	 */
	public static MenuCommand[] TOP_LEVEL = {
		SEARCH,
		TRACKS,
		WAYPOINTS,
		DOWNLOAD,
		NMS,
		ROOT
	};

	/**
	 * Private, so commands exist only as the constants here or through createChild. Every
	 * declaration above passes a null helpUrl, so links come only from withHelpUrl.
	 */
	private MenuCommand(
			MenuCommand parent,
			int order,
			String title,
			String iconPath,
			String description,
			String helpUrl,
			boolean visible)
	{
		this.parent = parent;
		this.order = order;
		this.title = title;
		this.iconPath = iconPath;
		this.description = description;
		this.helpUrl = helpUrl;
		this.visible = visible;
	}

	public MenuCommand getParent() {
		if (parent != null) {
			return parent;
		}
		return ROOT;
	}

	/**
	 * Joins a fixed wiki base address and the page name into a string; nothing is fetched.
	 */
	private static String wikiUrl(String source) {
		return "http://help.example/wiki/index.php/" + source;
	}

	// Replaces each run of non-alphanumeric characters with a single underscore.
	private static String wikiPageName(String pageName) {
		StringBuilder buffer = new StringBuilder();
		int len = pageName.length();
		boolean skipChar = false;
		// For example, "Track (info)" gives "Track_info_". The space writes one underscore,
		// skipChar absorbs the opening parenthesis, and the closing one writes another. Only ASCII
		// letters and digits survive, so accented letters also become underscores.
		for (int xa=0; xa<len; xa++) {
			char ch = pageName.charAt(xa);
			if (('A' <= ch && ch <= 'Z') ||
					('a' <= ch && ch <= 'z') ||
					('0' <= ch && ch <= '9')) {
				buffer.append(ch);
				skipChar = false;
			}
			else {
				if (!skipChar) {
					buffer.append("_");
					skipChar = true;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Overwrites any earlier link with one for "Menu_" plus the cleaned title; a title "Close Map"
	 * gives page Menu_Close_Map. It returns this so the call can chain inside a field initializer.
	 * A null title fails in wikiPageName.
	 */
	public MenuCommand withHelpUrl() {
		helpUrl = wikiUrl("Menu_" + wikiPageName(title));
		return this;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public String getLabel() {
		return title;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getDescription() {
		return description;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	/**
	 * The new command takes this command's parent, icon and help link, not this command as parent,
	 * and is always visible. Its order is this order plus the incremented childCount. Called twice
	 * on SEARCH_LOCAL (4100), it yields 4101 and then 4102; the hundredth call yields 4200, the
	 * same order as SEARCH_TRACK.
	 */
	public MenuCommand createChild(String title, String description) {
		return new MenuCommand(parent, ++childCount + order, title, iconPath, description, helpUrl, true);
	}

	/**
	 * Restarts numbering so that the next createChild call again yields order plus one; entries
	 * made earlier keep their values.
	 */
	public void resetChildCount() {
		this.childCount = 0;
	}

	/**
	 * Builds a new Command labeled with the title on every call, with fixed type and priority
	 * arguments, so repeated calls give distinct objects.
	 */
	public javax.microedition.ui.Command createIcon() {
		return new javax.microedition.ui.Command(getLabel(), 8, 1);
	}
}
