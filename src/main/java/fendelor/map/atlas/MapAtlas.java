/*
 * Represents an atlas, an ordered list of map references that each resolve to a map descriptor,
 * plus the index of the selected one, per-atlas settings kept in the PropertyManager, alias names
 * and sibling versions called variants. An instance is read from a property map by load, which
 * also pulls its saved settings, and toMap writes the same keys back. The references only become
 * usable once linkReferences has attached a descriptor to each one, because getMapDescriptor,
 * project, pointAt and the coordinate lookups all go through that descriptor. The static side runs
 * the whole catalogue: loadFiltered loads map and atlas descriptors, links references, expands
 * aliases and filters by the flag bits, and loadAtlasesOrdered then groups same-named atlases into
 * variants and picks the one to show. updateFromAtlases hangs the descriptors of related atlases
 * under this atlas's own descriptors as children.
 */
package fendelor.map.atlas;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import onyx.android.AndroidPlatform;
import onyx.platform.AppInitializer;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.file.ContentSource;
import shared.onyx.file.FileCache;
import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.file.PackLoader;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ByteData;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.ObjectList;
import shared.onyx.util.PairCallback;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.Transformer;
import fendelor.apps.common.AppContext;
import app.map3.MapDownloader;
import app.map3.MapFilter;
import app.map3.MapItem;
import app.map3.NetMapDescriptors;
import app.map3.MapView.MapType;
import fendelor.store.FileEntry;
import fendelor.store.KeyValue;
import fendelor.store.LoadableObject;
import fendelor.store.MapStorage;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;

/**
 * Atlas descriptor whose drawing, projection and payload are delegated to the reference at
 * currentMapIdx; its identity for equals, hashCode and the settings key rests on the nickname.
 */
public class MapAtlas extends MapDescriptor2 {

    /**
     * list of references to MapDescriptors and their types
     */
    private Vector<MapItem> mapReferences = new Vector<MapItem>();

    /** Settings for this atlas (are stored in PropertyManager) */
    public ParsedPropertyMap settings = new ParsedPropertyMap();

    /** description for this atlas */
    private String mapDescription;

    /** Which MapDescriptor is selected when there are several in this atlas */
    private int currentMapIdx;

    /** Same map with different names */
    private DynamicArray<AtlasEntry> aliases;

    /** Other versions of this atlas */
    private DynamicArray<MapAtlas> variants;

    /** comma separated product ids of this map */
    public String productId;

    /** Name of the map (MapDescriptor) itself */
    public String mapName; 

    /** name of the map this one is related to */
    public String mapRelatedName;

    /** 3D rendering is allowed for this atlas */
    public boolean is3dAllowed;

    /**
     * Copied by copyAtlasFrom but neither read from nor written to the property map here.
     */
    public boolean isShared;

    /**
     * Display name that normalizeRegion returns for the short code "eu".
     */
    private static String euMapName = StringTable.euRegionName;

    /**
     * When true, is3dEnabled reports true for every atlas regardless of its own Is3dAllowed value.
     */
    public static boolean force3dAllowed=false;

    private boolean demoModeDisabled;

    /* allow no low-resolution maps for display */
    private boolean blockOverviewLevels;

    /**
     * Read from the "mapSizeMB" key; a missing key gives whatever getInt returns for absent
     * entries.
     */
    public int mapSizeMb;
    
    /**
     * For subclasses that fill fields themselves, for example alias atlases that are then filled
     * by copyAtlasFrom.
     */
    protected MapAtlas() {
        super(2);
    }

    /** 
     * load from property file.
     */
    public MapAtlas( String file ) throws Exception {
        // Paths containing "/net/" pass 14 to the superclass instead of 2; the argument must be
        // computed inline because the super call has to come first.
        super(file.indexOf("/net/") == -1 ? 2 : 14);
        load(true, file);
        // The path is set after loading, so anything in load that reads mapPath still sees the
        // earlier value.
        setMapPath( file );
    }

    public MapAtlas( PropertyMap config ) throws Exception {
        super(2);
        load( false, config, "" );
    }

    /** load from byte[] */
    public MapAtlas( byte[] chunk, int fileIndex ) throws Exception {
        super(2);
        load( false, chunk, "" );
        // storeId is set after load, so load cannot depend on it.
        storeId = fileIndex;
    }

    public String appendOnlineKey( String url, int latitude, int longitude, int zoomFactor ) { 
        String key = getOnlineKey();
        return (key == null || key.length() <= 2) ? 
                url : url+"?"+key;
    }

    /**
     * Field-by-field copy on top of the superclass copy; mapReferences is assigned, not cloned, so
     * both atlases share one Vector until copyReferencesFrom gives the target its own list.
     */
    public void copyAtlasFrom( MapAtlas other ) {
        super.copyFrom(other);
        this.demoModeDisabled = other.demoModeDisabled;
        this.blockOverviewLevels = other.blockOverviewLevels;
        this.is3dAllowed = other.is3dAllowed;
        this.isShared = other.isShared;
        this.mapDescription = other.mapDescription;
        this.mapReferences = other.mapReferences;
        this.currentMapIdx = other.currentMapIdx;
        this.mapSizeMb = other.mapSizeMb;
    }

    protected void setMapDescription( String a ) {
        this.mapDescription = a;
    }


    @Override
    public String getPath() {
        // Atlases built from a property map or byte chunk have no mapPath, so they report the bare
        // manifest name.
        if ( mapPath != null ) return mapPath;

        return "atlas.mf";
    }

    /**
     * Returns null without product ids, a one-element array for a single id, and otherwise splits
     * on commas into at most 999 parts, so "a,b" gives {"a","b"}.
     */
    public String[] splitProductIds() {
        if ( productId == null ) return null;
        if ( productId.indexOf(',') >= 0 ) {
            return StringUtil.splitLimited(productId, ',', 999);
        } else {
            return new String[]{productId};
        }
    }

    @Override
    public MapType getMapType() {
        // Downloadable atlases, those whose info string contains "vt", count as vector maps and
        // all others as 2D.
        return isDownloadable() ? MapType.MAP_TYPE_VECTOR : MapType.MAP_TYPE_2D; 
    }

    public static String normalizeRegion( String nm ) {
        // Comparison ignores case, so "EU" and "eu" both map to the regional name; a null argument
        // throws.
        return nm.equalsIgnoreCase("eu") ? euMapName : nm; 
    }

    @Override
    public String getSourceUrl() {
        // The nickname doubles as the source URL, after the region code is normalized.
        return normalizeRegion( nickname );
    }


    /** set index of each referenced descriptor */
    protected void renumberReferences() {
        // Keeps each renderer's drawIndex equal to its position, which is needed after references
        // are added, removed or reordered.
        for ( int i = 0; i < mapReferences.size(); i++ ) {
            MapItem ref = mapReferences.elementAt(i);
            ref.getRenderer().drawIndex = i;
        }
    }


    @Override
    public String getExtraInfo(boolean hint) {
        // Plain form of buildDescription that uses mapDescription rather than the nickname.
        return buildDescription( hint, false );
    }

    private boolean isSpecialAtlas() {
        // Matches by nickname prefix, so any nickname starting with one of these strings counts; a
        // null nickname throws.
        return nickname.startsWith("Kompass") ||
                nickname.startsWith("SwissMap") ||
                nickname.startsWith("AustrianMap") ||
                nickname.startsWith("Madeira") ||
                nickname.startsWith("Korsika") ||
                nickname.startsWith("Toskana");
    }

    protected String buildUrlsText( boolean hint ) {
        // Returns an empty string when names is null, that is when no related atlas has been
        // merged in.
        String s = "";
        if ( this.names != null ) {
            StringBuilder sb = new StringBuilder();
            // The header appears only when hint is false; buildDescription calls this with false,
            // so its text always carries the header.
            if ( !hint ) sb.append("\n\n").append(StringTable.usedMapsHeader);
            // Each name goes on its own tab-indented line, formatted by formatNickname.
            for ( String name : names ) {
                sb.append( "\n\t").append(formatNickname(name, true));
            }
            s = sb.toString();
        }
        return s;
    }

    /** Returns string describing this Atlas + some map information */
    public String buildDescription( boolean hint, boolean useNickNameNiceName ) {
        // type:
        String desc = isOverlay() ? StringTable.overlayTitle : StringTable.atlasTitle;
        // The suffix is appended only for nicknames with one of the prefixes checked in
        // isSpecialAtlas.
        if ( isSpecialAtlas() ) desc += " / "+StringTable.specialAtlasSuffix;

        // === body: name + description
        String body = "";
        String related = "";
        String urls = "";
        // Size text and the used-maps list are only built for hints; without a subtitle a fixed
        // "size unknown" text is used instead.
        if ( hint ) {
            urls = buildUrlsText(false);
            String descId = getSubtitle();
            related = descId != null ? StringTable.sizePrefix +" "+descId : StringTable.sizeUnknown;
        }
        // joinNonEmpty skips empty parts, so a missing description with an empty related text
        // leaves the body empty and the separator is omitted by the next join.
        body = !useNickNameNiceName ? 
                ( StringUtil.joinNonEmpty(GeoUtils.unescapeNewlines(mapDescription), related, " ") ) :
                ( StringUtil.joinNonEmpty(nickname, related, " ") ); 
        String nickname2 = StringUtil.joinNonEmpty(desc, body, " / ");

        return nickname2+urls;
    }

    /**
     * get (unencrypted) map description tree
     */
    public ContentSource getDescriptionTree() {
        // The pack is looked up by the localized name, not by mapPath.
        return PackLoader.loadPackMeta( getLocalizedName( true ) );
    }

    /** load Atlas attributes */
    @Override
    protected void load( boolean fromFile, PropertyMap config, String base ) throws Exception{
        // Superclass fields such as nickname, info and mapVersion come first, because the version
        // checks and alias naming below read them.
        super.load(fromFile, config, base);
        mapDescription = config.get("MapDescription");

        int ver = config.getInt( "Version" );	    		
        // A missing or zero Version leaves formatVersion at the value set by the superclass.
        formatVersion = ver == 0 ? formatVersion : ver;

        // From format 10 on the file also carries key, license, encryption and remote key data,
        // which toMap writes back only under the same condition.
        if ( formatVersion >= 10 ) {

            String byteString = config.getOrEmpty( "ContentId" );
            if ( byteString != null && byteString.trim().length() > 0 )
                contentKey = new ByteData( byteString );
            byteString = config.getOrEmpty( "LicenseId" );
            // LicenseId is hex text and is decoded to raw bytes; toMap turns it back into hex.
            if ( byteString != null && byteString.trim().length() > 0 ) licenseKey = StringUtil.hexToBytes( byteString );
            encryptionMode = config.getInt( "EncryptionMode" );

            contentKeyId = config.getInt( "ContentKeyId" );

            remoteKeyNr = config.getInt( "Remotekeynr" );

            productId = config.get("ProductId");
            mapName = config.get("MapName");
            mapRelatedName = config.get("MapRelatedName");
            mapVersion = config.getInt( "MapVersion" );
            // A map version of 0 is stored as 1, matching sameMapVersion, which treats versions
            // below 1 as 1.
            mapVersion = mapVersion == 0 ? 1 : mapVersion;
        } else {

            // Older formats read only the naming fields; the key fields keep their previous
            // values.
            productId = config.get("ProductId");
            mapName = config.get("MapName");
            mapRelatedName = config.get("MapRelatedName");
        }

        // read map references until no further "mapType" entry exists
        int mapIdx = 0;
        try{
            while ( true ) {
                String desc = config.get("mapType"+mapIdx );
                if ( desc == null ) break;
                // A mapTypeN without mapNameN makes getRequired throw; the empty catch then stops
                // reading, keeping the references added so far.
                String lookup = config.getRequired( "mapName"+mapIdx );
                // The item keeps only the name for now; its renderer is set later by
                // linkReferences.
                MapItem mapItem = new MapItem( this, desc, lookup);
                mapReferences.addElement(mapItem);
                mapIdx++;
            }
        } catch (Exception e) {
        }

        demoModeDisabled = config.getBoolean("DisableDemoMode");
        blockOverviewLevels = config.getBoolean("BlockOverviewMapLevels");
        is3dAllowed = config.getBoolean("Is3dAllowed");
        mapSizeMb = config.getInt("mapSizeMB");

        // Alias entries are read the same way, from alias0 upward, until an empty or missing one.
        int alias = 0;
        String alname=null;
        while ( true ) {
            alname = config.getOrEmpty("alias"+alias);
            if ( alname == null || alname.length() == 0 )
                break;
            // aliases stays null when there are none, which getAliasAtlases and toMap both check.
            if ( aliases == null ) {
                aliases = new DynamicArray<AtlasEntry>();
            }
            aliases.append( new AtlasEntry( alias, alname) );
            alias++;
        }
        // Settings are loaded last because the key comes from getFormattedNickname, which needs
        // the nickname already read by the superclass.
        loadSettings();
    }

    protected void loadSettings() {
        // read from the settings saveSettings writes to
        String sett = PropertyManager.getInstance().getProperty( getFormattedNickname(false) );

        // a stored plain boolean value is cleared
        if ( sett != null && ( sett.startsWith("true") || sett.startsWith("false") ) ) {
            // The stored value is emptied, but settings below is still parsed from the value read
            // before, so the old text is used once more.
            PropertyManager.getInstance().setProperty( getFormattedNickname(false), "" );
        }

        // A null value is passed straight on; what ParsedPropertyMap makes of null is decided
        // there.
        settings = new ParsedPropertyMap( sett );
    }

    /** set the selected map version */
    public void setCurUseVersion( int i ) {
        // Version 0 is stored as 1, so a stored 0 can only come from a missing entry.
        if ( i == 0 )
            i = 1;
        // Stored as text in the settings map and written through at once.
        settings.put("MapCurUseVersion", ""+i );
        saveSettings();
    }

    /** get the selected map version */
    public int getCurUseVersion() {
        // A non-overlay atlas that has non-overlay variants reports the version stored on the
        // first of them, so all variants of a group share one selection; overlays and lone atlases
        // read their own setting.
        if ( !isOverlay() ) {
            DynamicArray<MapAtlas> variants = collectVariants(true, null);
            if ( variants.size() > 0 ) {
                return variants.elementAt(0).getCurUseVersion();
            } 
        } 

        // A missing entry gives whatever getInt returns for absent keys, which selectVariant
        // treats as "no version picked" when it is 0.
        return settings.getInt("MapCurUseVersion");
    }
    public void setBigScale( int u ) {
        // The big-scale value is kept only in the settings and is what getZoneNumber returns.
        settings.put("MapBigScale", ""+u );
        saveSettings();
    }

    @Override
    public int getZoneNumber() {
        return settings.getInt("MapBigScale");
    }

    public void setOnlineKey( String u ) {
        settings.put("OnlineKey", u );
        saveSettings();
    }

    public String getOnlineKey() {
        // getOrEmpty is used so appendOnlineKey can test the key length directly.
        return settings.getOrEmpty("OnlineKey");
    }


    /**
     * Serializes all settings under the formatted nickname, the same key loadSettings reads;
     * errors are swallowed, so a failed save leaves the stored value as it was.
     */
    private void saveSettings() {
        try {
            if ( settings != null ) {
                String sett = settings.toString();

                PropertyManager.getInstance().setProperty(
                    this.getFormattedNickname(false),
                    sett
                );
            }
        } catch (Exception e) {
        }
    }

    /** 
     * gives the given atlas its own copies of its map references, bound to that atlas
     */
    private void copyReferencesFrom(MapAtlas other) {
        Vector <MapItem> newRefs = new Vector<MapItem>();
        for ( MapItem ref0 : other.mapReferences ) {
            MapItem ref = ref0.copy();
            ref.setSource( other );
            // Items without a renderer are logged and added unwrapped, so their renderer stays
            // null.
            if ( ref0.getRenderer() != null ) {
                MapDescriptorAlias rendi = new MapDescriptorAlias();
                rendi.copyFrom( ref0.getRenderer() );
                rendi.setParent( other ); 
                ref.setRenderer( rendi );
            } else Logger.logError("***** Should not happen!" );
            newRefs.add(ref);
        }
        // Only the target's list is replaced; this atlas keeps its original references.
        other.mapReferences = newRefs;
    }

    /**
     * Versions 0 and 1 leave the name as it is; version 3 turns "Alps" into "Alps#3".
     */
    private static String withIndexSuffix(String name, int idx) {
        return idx > 1 ? name+"#"+idx : name;
    }

    /** builds an alias atlas for each alias of this overlay */
    public DynamicArray<MapAtlas> getAliasAtlases() {
        if ( aliases != null && isOverlay() ) {
            DynamicArray<MapAtlas> atlases = new DynamicArray<MapAtlas>();
            for ( AtlasEntry alias : aliases ) {
                AliasMap atlas = new AliasMap(this, alias);
                // Copies the atlas state, then the name, nickname and description are overwritten
                // with the alias values.
                atlas.copyAtlasFrom( this );
                atlas.mapName = alias.getName();
                // Uses the alias atlas's mapVersion as copied from this one, so all aliases of one
                // atlas get the same suffix.
                atlas.nickname = withIndexSuffix( alias.getName(), atlas.mapVersion );
                ((MapAtlas) atlas).mapDescription = alias.getDescription();
                // Must follow copyAtlasFrom, which shares this atlas's reference list; afterwards
                // the alias holds its own copies and this atlas's references are left untouched.
                copyReferencesFrom( atlas );
                atlases.add(atlas);
            }
            return atlases;
        }
        return null;
    }


    public boolean isDemoModeDisabled() {
        return demoModeDisabled;
    }

    public boolean isBlockOverviewLevels() {
        return blockOverviewLevels;
    }

    /** use 3D or no */
    public boolean is3dEnabled() {
        return force3dAllowed ? true : is3dAllowed; 
    }

    @Override
    public boolean isDownloadable() {
        return info != null ? info.contains("vt") : false;
    }

    public static MapDescriptor2[] getAllAtlases() {
        return MapDescriptor2.loadAllDescriptors(2);
    }

    /** 
     * alias atlases are not stored, they are added here
     */
    private static MapDescriptor2[] expandAliases( MapDescriptor2[] atlases ) { 
        DynamicArray<MapDescriptor2> all = new DynamicArray<MapDescriptor2>();
        for ( MapDescriptor2 atlas : atlases ) {
            if (!(atlas instanceof AliasMap) ) all.add(atlas);
            if ( atlas instanceof MapAtlas ) {
                DynamicArray<MapAtlas> alias = ((MapAtlas)atlas).getAliasAtlases();
                if ( alias != null ) for ( MapAtlas a : alias ) all.add( a );
            }
        }
        return all.toArray(new MapDescriptor2[all.size()]);
    }

    /**
     * Exact, case-sensitive nickname match; the first hit wins and a null nickname in the array
     * throws.
     */
    public static MapDescriptor2 findByNickName(MapDescriptor2[] outdoor, String mapnick ) {
        for ( int i = 0; i < outdoor.length; i++ ) {
            if ( outdoor[i].nickname.equals( mapnick ) ) return outdoor[i];
        }
        return null;
    }

    /**
     * Every entry of alias is cast to MapAtlas, so the array may only hold atlases; each is linked
     * against the name index built from all.
     */
    private static void linkAliases( MapDescriptor2[] all, MapDescriptor2[] alias ) {
        Hashtable allIndex = LoadableObject.indexByName( all );
        for ( int i = 0; i < alias.length; i++ ) {
            MapAtlas atlas = (MapAtlas) alias[i];
            atlas.linkReferences(allIndex);
        }
    }


    /**
     * connect each MapReference in an atlas to a map descriptor
     * @param nameIndex index for all descriptors by name
     */
    protected void linkReferences( Hashtable nameIndex ) {
        for ( int i = 0; i < mapReferences.size(); i++ ) {
            MapItem ref = mapReferences.elementAt(i);
            Object lex = nameIndex.get( ref.name.toLowerCase() );
            // references to unknown maps are removed
            if ( lex != null && lex instanceof MapDescriptor ) {
                // On a match the descriptor becomes the renderer, drawIndex records the position
                // and referenceCount counts the link, which loadFiltered uses to hide referenced
                // maps.
                ref.setRenderer((MapDescriptor)lex );
                ref.getRenderer().drawIndex = i;
                ref.getRenderer().referenceCount++;
            } else {
                // Removal shifts later items left, so i is stepped back to check the item that
                // moved into this slot; drawIndex of kept items stays equal to their final
                // position.
                mapReferences.removeElementAt(i);
                i--;
            }
        }
    }

    /** save */
    @Override
    public PropertyMap toMap( PropertyMap into, boolean reverse ) {
        // Superclass keys come first; the keys below overwrite or extend them.
        PropertyMap pm = super.toMap( into, reverse );

        KeyValue.putAll( pm, new KeyValue[]{
            new KeyValue("DisableDemoMode", demoModeDisabled),
            new KeyValue("BlockOverviewMapLevels", blockOverviewLevels),
            new KeyValue("Is3dAllowed", is3dAllowed),
            new KeyValue("MapDescription", mapDescription) } );


        // Written under the same condition load reads them, so a round trip keeps the format-10
        // fields.
        if ( formatVersion >= 10 ) {
            KeyValue.putAll( pm, new KeyValue[]{
                new KeyValue("ContentId", contentKey==null ? "" : contentKey.toString() ),
                new KeyValue("LicenseId", StringUtil.bytesToHex(licenseKey) ),
                new KeyValue("EncryptionMode", encryptionMode ),
                new KeyValue("ContentKeyId", contentKeyId ),
                new KeyValue("MapName", mapName ),
                new KeyValue("ProductId", productId ),
                new KeyValue("MapVersion", mapVersion ),
                new KeyValue("Remotekeynr", remoteKeyNr ) } );
        }


        // References are written as mapName0/mapType0 onward in list order, matching the
        // consecutive indices load expects.
        if ( mapReferences != null ) {
            int i = 0;
            for (MapItem mapItem : mapReferences) {
                KeyValue.putAll( pm, new KeyValue[]{
                    new KeyValue("mapName"+i, mapItem.name ),
                    new KeyValue("mapType"+i, mapItem.type ) } );
                i++;
            }
        }

        // Each alias is written in its own text form, read back by load as alias0 onward.
        if ( aliases != null ) {
            int i = 0;
            for ( AtlasEntry alias : aliases ) {
                KeyValue.putPair( pm, new KeyValue("alias"+i, alias.appendTo(new StringBuffer()).toString() ) );
                i++;
            }
        }            
        return pm;
    }



    /** the currently selected map descriptor */
    @Override
    public MapDescriptor getSource2() {
        // Throws from getMapDescriptor when currentMapIdx is outside the list.
        return getMapDescriptor( currentMapIdx );
    }


    /**
     * Compares the id with getRelativePath, which for atlases starts with "@", so an atlas only
     * matches an id that carries that prefix.
     */
    public static MapDescriptor2 findByProductId(String productId) {
        if ( productId == null ) return null;
        // Flag 1 sets only the atlas bit in loadFiltered: maps come from the defaults, hidden
        // atlases and referenced ones are filtered out.
        MapDescriptor2[] atlases = loadAtlases( 1 );
        for ( int i = 0; i < atlases.length; i++ ) {
            if ( productId.equals(atlases[i].getRelativePath()) ) {
                return atlases[i];
            }
        }
        return null;
    }

    /**
     * Matches when the given bytes are a prefix of the style data of the atlas's first map;
     * atlases without maps are skipped.
     */
    public static MapAtlas findByContentBytes(byte[] contentkeyId) {
        if ( contentkeyId == null ) return null;
        MapDescriptor2[] atlases = loadAtlases( 1 );
        for ( int i = 0; i < atlases.length; i++ ) {
            if ( atlases[i] instanceof MapAtlas ) {
                MapAtlas atlas = (MapAtlas) atlases[i];
                if ( atlas.getMapCount() > 0 ) {
                    MapDescriptor desc = atlas.getMapDescriptor(0);
                    if ( desc != null && desc.getStyle() != null &&
                        StringUtil.regionMatches( contentkeyId, 0, desc.getStyle().data, 0, contentkeyId.length) ) {
                        return atlas;
                    }
                }
            }
        }
        return null;
    }


    public static MapDescriptor2 findByName( String name ) {
        if ( name == null ) return null;
        MapDescriptor2[] atlases = loadAtlases( 1 );
        return findByNickName( atlases, name );
    }
    /**
     * Only the last path segment is used and matched as a substring of each path, so "a/atlas.mf"
     * matches any path containing "atlas.mf".
     */
    public static MapDescriptor2 findByFileName(String path) {
        if (path == null) return null;
        int index = path.lastIndexOf('/');
        if (index != -1) {
            path = path.substring(index + 1);
        }
        // Flag 5 sets the atlas and map bits, so maps are loaded from storage and descriptors are
        // saved again.
        MapDescriptor2[] atlases = loadAtlases( 5 );
        for (int i = 0; i < atlases.length; i++) {
            if (atlases[i].getPath().contains(path)) return atlases[i];
        }
        return null;
    }


    /** Find the (encrypted) heightmap */
    public static MapAtlas getHeightMapAtlas() {
        MapAtlas heightMapAtlas = null;
        try {
            // Flag 131 sets the atlas bit and the only-hidden bit in loadFiltered, so just hidden
            // atlases are searched.
            MapDescriptor2[] atlases = loadAtlases( 131 );
            if ( atlases != null && atlases.length > 0 ) {
                for ( int i = 0, len = atlases.length; i < len; i++ ) {
                    MapDescriptor2 nextAtl = atlases[i];
                    if ( nextAtl instanceof MapAtlas ) {
                        MapAtlas curAtl = (MapAtlas) nextAtl;
                        if ( curAtl.getMapCount() > 0 ) {
                            // without a height map the last atlas having maps is returned
                            heightMapAtlas = curAtl;
                            // Uses each atlas's currently selected map; the first whose descriptor
                            // is a package is returned at once.
                            MapDescriptor nextDesc = nextAtl.getSource2();
                            if ( nextDesc != null && nextDesc.isPackage() ) {
                                return (MapAtlas) nextAtl;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the last atlas with maps found so far, or null, is returned.
            Logger.logErrorWithCause("getHeightMap()", e);
        }
        return heightMapAtlas;
    }


    
    /**
     * check if two atlases can be merged
     */
    protected boolean accept( MapDescriptor2 other )
    {
        if (! (other instanceof MapAtlas) ) return false;
        MapAtlas otherAtlas = (MapAtlas) other;
        // Also makes sure an atlas never merges with itself.
        if (StringUtil.equalsNullSafe(otherAtlas.nickname, nickname)) return false;

        // Fixed pairing that bypasses the version check; the null test only covers the other
        // atlas's related name.
        if (otherAtlas.mapRelatedName != null && nickname.equals("Österreich/Südtirol") && otherAtlas.mapRelatedName.equals("Österreich")) return true;
        if (nickname != null && nickname.equalsIgnoreCase(otherAtlas.mapRelatedName) && otherAtlas.mapVersion == mapVersion) return true;
        if (mapName != null && mapName.equalsIgnoreCase(otherAtlas.mapRelatedName) && otherAtlas.mapVersion == mapVersion) return true;

        return false;
    }

    /**
     * merges the related atlases into this one
     * @param all - all atlases
     */
    public boolean updateFromAtlases( MapDescriptor2[] all ) {
        boolean changed = false;

        if ( names != null ) names.clear();

        for ( MapItem ref : mapReferences ) {
            // Clears earlier merges first, so calling this again does not add the same children
            // twice; a reference without a renderer would throw here.
            if ( ref != null ) ref.getRenderer().clearChildren();
        }

        for ( int i = 0; i < all.length; i++ ) {
            MapDescriptor2 other = all[i];
            if ( accept( other ) ) {
                MapAtlas otherAtlas = (MapAtlas) other;
                // With online ids the descriptors are paired by priority; otherwise references are
                // paired by position from the end.
                if ( hasOnlineIds() ) {
                    if ( mergeDescriptors( otherAtlas ) ) {
                        changed = true;
                    }
                } else {
                    if ( mergeReferences( otherAtlas ) ) changed = true;
                }
            }
        }
        
        return changed;
    }

    /**
     * adds the descriptors of the other atlas which have the same id
     */
    private boolean mergeDescriptors(MapAtlas other) {
        // Only this atlas's own references are walked; the other's are reached through
        // findDescriptorById.
        int offset = mapReferences.size();

        addUsedMapName(other.nickname);

        boolean changed = false;
        for ( int i = 0; i < offset; i++ ) {
            MapDescriptor mapReference = getMapDescriptor(i);

            if ( mapReference == null ) {
                Logger.logError("MapReference without descriptor "+other+" / "+i+" / "+mapReference);
                continue;
            }
            // Priority serves as the logical id: for example this atlas's descriptor with priority
            // 3 takes the other's descriptor with priority 3 as a child.
            MapDescriptor mapReference2 = other.findDescriptorById( mapReference.getPriority() );
            if ( mapReference2 != null ) {
                mapReference.addChild( mapReference2 );
                changed = true;
            }
        }
        return changed;
    }

    /** the references of the other atlas are added to the last references of this one */
    private boolean mergeReferences( MapAtlas other ) {
        boolean changed;
        int preOffset = mapReferences.size();
        int postOffset = other.mapReferences.size();
        int k = preOffset - postOffset;
        // Nothing is merged, and nothing is recorded, when the other atlas has more references
        // than this one.
        if (k >= 0) {
            changed = true;

            addUsedMapName(other.nickname);
            for (int i=0; i<postOffset; i++) {
                MapItem sourceMapReference = mapReferences.elementAt(i+k);

                MapItem mapReference2 = other.mapReferences.elementAt(i);
                sourceMapReference.getRenderer().addChild( mapReference2.getRenderer() );
            }

        } else {
            // the other atlas has more references
            changed = false;
        }
        return changed;
    }

    private void addUsedMapName(String otherName) {
        if (names == null )  names = new Vector<String>();
        // Each related name is stored once, in first-seen order, for buildUrlsText.
        if (!names.contains(otherName)) names.add(otherName);
    }


    /**
     * @param maps all maps to consider
     * @param ll coordinate to filter down the maps
     * @return maps which contain the coordinate
     */
    public static MapDescriptor2[] filterByCoordinate(MapDescriptor2[] maps, Coordinate ll) {
        // Keeps the input order of matching maps; an empty result still becomes an array.
        Vector matches = new Vector();
        for (int i=0; i<maps.length; i++) {
            boolean atlasContainsPoint = maps[i].contains2( ll );
            if (atlasContainsPoint ) {
                matches.addElement( maps[i] );
            }
        }
        return MapDescriptor2.toArray(matches);
    }

    /**
     * @param maps
     * @param trackPoints coordinates = track
     * @return list of all maps which have at least one sampled trackpoint inside it.
     */
    public static MapDescriptor2[] filterByCoordinates( MapDescriptor2[] maps, DynamicArray<Coordinate> trackPoints) {
        int len = trackPoints.size();
        if ( len == 0 ) return null;

        Vector matches = new Vector();
        Coordinate circa = null;
        Object[] points = trackPoints.getBackingArray();
        // long tracks are sampled
        int trackSkip = len > 100 ? len / 10 : 1;
        for ( int i = 0; i < len; i+=(trackSkip) ) {
            circa = (Coordinate)points[i];
            for ( int a = 0; a < maps.length; a++ ) {
                boolean atlasContainsPoint = maps[a].contains2( circa );
                if ( atlasContainsPoint ) {
                    // anchor ends as the last tested point inside that map, so a map's anchor can
                    // be overwritten by later points.
                    maps[a].anchor = circa;
                    if ( matches.contains(maps[a]) == false )
                        matches.addElement( maps[a] );
                }
            }
        }
        // The last point is tested separately because the sampling step can stop before it, as
        // with index 249 in the 250-point example.
        Coordinate last = trackPoints.get( len -1 );

        // also test the last coordinate
        for ( int a = 0; a < maps.length; a++ ) {
            boolean atlasContainsPoint = maps[a].contains2( last );
            if ( atlasContainsPoint ) {
                maps[a].anchor = last;
                if ( matches.contains(maps[a]) == false )
                    matches.addElement( maps[a] );
            }
        }

        return MapDescriptor2.toArray(matches); 
    }

    public static MapDescriptor2[] loadAtlases( int flagAtlasMaps ) {
        // Same as loadAtlasesOrdered without a reminder buffer.
        return loadAtlasesOrdered( flagAtlasMaps, (StringBuffer)null );
    }

    /**
     * Trimmed variant text must equal the path exactly; returns -1 when none does.
     */
    private static int indexOfAtlasPath( MapDownloader.MapInfo[] infos, String path ){
        for ( int i = 0; i < infos.length; i++ ) {
            String p = infos[i].variant;
            if ( p != null && p.trim().equals( path ) )
                return i;
        }
        return -1;
    }
    
    /**
     * @return set of directories to search in
     */
    private static String[] getMapDirectories()
    {
        // Each storage root can add two directories, one from its app path and one from its file
        // name, each ending in "maps/".
        DynamicArray dirs = new DynamicArray();
        FileEntry[] mapRoots = MapStorage.listRoots( true );
        for ( int i=0; i<mapRoots.length; i++ ) {
            if ( mapRoots[i].appPath != null ) dirs.add( StringUtil.ensureTrailingSlash(mapRoots[i].appPath) + "maps/" );
            if ( mapRoots[i].fileName != null ) dirs.add( StringUtil.ensureTrailingSlash(mapRoots[i].fileName) + "maps/" );
        }
        return (String[]) dirs.toArray(new String[dirs.size()]); 
    }

    /**
     * Returns 1 when listing or hashing fails, so a failure reads like an unchanged hash only if
     * the real hash also happened to be 1.
     */
    public static int getMapsHash2() {
        int mapsHash = 1;
        try{
            String[] mapDirs = getMapDirectories(); 
            FileList list = new FileList(1, mapDirs);
            mapsHash = list.computeHash(true);
        } catch (Exception e) {
            Logger.logErrorWithCause("getMapsHash() "+e.getMessage(), e);
        }
        return mapsHash;
    }

    /** 
     * downloaded maps which are not offered anymore or cannot be loaded
     */
    private static String[] findUnregisteredMaps() throws Exception {
        String path = MapDownloader.getMapsDir();
        Vector unregistered = new Vector();

        FileList list = new FileList(1, new String[]{ path });
        int atlasMaps = list.size();
        MapDownloader.MapInfo[] downloadable = MapDownloader.getMapSpecs( 3 ); 

        for ( int i=0; i<atlasMaps; i++ ) {
            String downloadPath = list.get(i).name;
            // Removes an optional leading slash and the trailing "/atlas.mf", so "/alps/atlas.mf"
            // gives "alps"; a name shorter than that suffix would make substring throw.
            String mapPath = downloadPath.substring( downloadPath.startsWith("/") ? 1 : 0, downloadPath.length() - "/atlas.mf".length() );
            int found = indexOfAtlasPath(downloadable, mapPath);
            String path3 = StringUtil.ensureTrailingSlash(path) + mapPath;

            if ( found < 0 ) {
                unregistered.addElement( path3 );
            } else {
                try{
                    String onlineKey = list.get(i).url;
                    // Loading is only a check: a thrown exception marks the map as unregistered,
                    // and the loaded atlas is not kept.
                    MapAtlas atlas = new MapAtlas(onlineKey);
                    MapDownloader.MapInfo newInfo = downloadable[found];
                } catch (Exception e) {
                    unregistered.addElement( path3 );
                    e.printStackTrace();
                }
            }
        }

        int size = unregistered.size();
        String[] paths = new String[ size ];
        for ( int j = 0; j < size; j++ ) {
            paths[j] = (String) unregistered.elementAt(j);
        }
        return paths;
    }


    /**
     * reloads all atlases in the background
     */
    public static void reloadMapsAsync() {
        // Flag 7 sets the atlas and map bits, so maps are read from storage and descriptor caches
        // rewritten, off the calling thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    MapAtlas.loadAtlasesOrdered( 7, new StringBuffer());
                } catch (Exception ex) {
                    Logger.logErrorWithCause("enforceReloadMapsAsync failed! '"+ex.getMessage()+"'", ex);
                }
            }
        };
        // The task goes to the UI executor and failures are only logged.
        TaskExecutor.execute( task, ExecutorId.UI );
    }

    public static MapDescriptor2[] loadAtlasesOrdered( int flag, StringBuffer remndr ) {
        // Reordering below works on the filtered array; with fewer than three entries it is left
        // as it is.
        MapDescriptor2[] descs = loadFiltered( flag, remndr );

        if ( descs.length >= 3 ) {
            // moves "Kompass Wanderkarte" right behind "Österreich"
            int t = 2;
            int to = descs.length - 1;
            // Both loops stop before the last entry; when a nickname occurs twice the later index
            // wins.
            for (int i=0; i<descs.length-1; i++) if ( descs[i].nickname.equals("Österreich") ) t = i+1;
            for (int i=0; i<descs.length-1; i++) if ( descs[i].nickname.equals("Kompass Wanderkarte") ) to = i;

            MapDescriptor2 s = descs[t];
            descs[t] = descs[to];
            descs[to] = s;
        }

        // Grouping into variants runs after the swap, so the swapped order is the one the groups
        // are built from.
        return orderAtlases( descs );
    }

    
    /**
     * Splits atlases from other descriptors, groups atlases by formatted nickname, and emits for
     * each group the chosen variant followed by its overlay variants, then all non-atlas
     * descriptors.
     */
    private static MapDescriptor2[] orderAtlases( MapDescriptor2[] items ) {
        DynamicArray<MapAtlas> maps = new DynamicArray();
        DynamicArray<MapDescriptor2> others = new DynamicArray();

        for (int i = 0; i < items.length; i++) {
            MapDescriptor2 item = ( items[i] );
            if (item instanceof MapAtlas) maps.add( (MapAtlas) item); else others.add( item );
        }

        // atlases with the same name become variants of each other
        ObjectList<MapAtlas> map2 = CollectionUtils.groupAndTransform(
            maps,
            new Transformer <MapAtlas,String>() {
                @Override
                public String apply(MapAtlas obj) {
                    return obj.getFormattedNickname( false );
                }
            },
            new PairCallback<MapAtlas, MapAtlas>() {
                @Override
                public void accept(MapAtlas first, MapAtlas second) {
                    // The pair callback records the second atlas as a variant of the first.
                    first.addVariant(second);
                }
            }
        );

        DynamicArray<MapDescriptor2> items2 = new DynamicArray<MapDescriptor2>();
        for ( MapAtlas map : map2 ) {
            // The head adds itself so it also counts as a candidate in selectVariant and
            // collectVariants.
            map.addVariant(map);
            MapAtlas chosen = map.selectVariant();
            // Overlay variants other than the chosen one follow it directly in the output.
            DynamicArray<MapAtlas> overlays = map.collectVariants( false, chosen );
            
            items2.add(chosen);
            items2.appendCollection(overlays);
        }
        items2.addAll( others );

        for ( MapDescriptor2 item2: items2 ) {
            if ( item2 instanceof MapAtlas ) {
                MapAtlas atlas = (MapAtlas) item2;
                // Non-overlay atlases get an empty variant list after selection, so a later
                // selectVariant on them finds no match and returns the atlas itself.
                if ( atlas.isOverlay() == false ) {
                    atlas.variants = new DynamicArray<MapAtlas>();
                }
            }
        }
        
        return items2.toArray(new MapDescriptor2[items2.size()]);
    }



    /**
     * Flag bits as read here: 1 atlases, 4 maps from storage, 0x10 keep referenced maps, 0x20
     * together with 4 deletes unregistered downloads, 0x80 only hidden, 0x100 also hidden; bit 8
     * and a cleared bit 1 both throw.
     */
    public static MapDescriptor2[] loadFiltered( int flag, StringBuffer remndr ) {
        try {
            boolean loadMaps = (flag & 4) > 0;
            boolean loadAtlases = (flag & 1) > 0;
            boolean includeReferenced = (flag & 0x10) > 0;
            boolean loadFromDisk = (flag & 0x20) > 0;
            boolean showHiddenMaps = (flag & 0x100) > 0;
            boolean loadOnlyHiddenMaps = (flag & 0x80) > 0;

            // Runs only when both bits are set; the cache is invalidated first so the listing sees
            // current files, and delete failures are ignored.
            if ( loadFromDisk && loadMaps ) {
                // delete downloaded maps which are not registered anymore
                FileCache.getInstance().invalidate();
                String[] unregistered = findUnregisteredMaps();
                try {
                    FileTask.deleteFiles(unregistered, Dialogs.newDialogAccess());
                } catch (Exception e) {
                }
            }

            // The collector for atlas descriptors found while scanning maps exists only when maps
            // and atlases are both requested.
            DynamicArray<MapDescriptor2> c = loadAtlases && loadMaps ? new DynamicArray<MapDescriptor2>() : null;

            MapDescriptor2[] localMaters;
            if (loadMaps) {

                try {
                    // Local maps are joined with network maps and saved as descriptor group 1;
                    // group 2 below holds the atlases.
                    localMaters = MapDescriptor2.concat(MapDescriptor.loadAll(AppContext.getApp().getPath("maps"), remndr, c), NetMapDescriptors.getInstance().getMaps());
                    MapDescriptor2.saveDescriptors( 1, localMaters ); 
                } catch (Exception ioe) { 
                    throw ioe;
                }
            } else {
                localMaters = MapDescriptor.loadDefaults();
            }

            MapDescriptor2[] atlases = null;
            if (loadAtlases){
                if (loadMaps) {
                    // Atlases collected during the scan are joined with network atlases and saved
                    // before getAllAtlases reads them back.
                    MapDescriptor2[] all = MapDescriptor2.concat(c.toArray(new MapDescriptor2[c.size()]), NetMapDescriptors.getInstance().getAtlases());
                    MapDescriptor2.saveDescriptors( 2, all ); 
                }
                atlases = getAllAtlases();

                // Linking must come before expandAliases, because alias atlases copy the already
                // linked references.
                linkAliases(localMaters, atlases);
                atlases = expandAliases(atlases);
            }            

            if (!loadAtlases) {
                throw new Exception("Neither Maps nor Atlanten are requested, ??");
            }
            if ((flag & 8) > 0) {
                throw new Exception("Sorting is not implemented!");
            }

            // Only-hidden takes precedence over showing hidden ones; without either bit hidden
            // atlases are removed.
            if ( loadOnlyHiddenMaps && atlases != null ) {
                atlases = MapDescriptor2.filter( atlases, new MapFilter(){
                    @Override
                    public boolean accept(MapDescriptor2 atl) {
                        return atl.isHidden();
                    }
                });
            } else if ( showHiddenMaps == false && atlases != null ) {
                atlases = MapDescriptor2.filter( atlases, new MapFilter(){
                    @Override
                    public boolean accept(MapDescriptor2 atl) {
                        return !atl.isHidden();
                    }
                });
            }
            
            // Demo builds keep only atlases that are not downloadable.
            if ( AndroidPlatform.instance.isDemoBuild() && atlases != null ) {
                atlases = MapDescriptor2.filter( atlases, new MapFilter(){
                    @Override
                    public boolean accept(MapDescriptor2 atl) {
                        return !atl.isDownloadable();
                    }
                });
            }

            // Without bit 0x10, entries that some atlas references are dropped, since
            // linkReferences raised their referenceCount.
            return !includeReferenced && atlases != null ? MapDescriptor2.filter( atlases, new MapFilter(){
                @Override
                public boolean accept(MapDescriptor2 atlas) {
                    return atlas.referenceCount == 0;
                }
            }) : atlases;

        } catch (Throwable io) {
            // Rethrows the original Throwable unchanged, including checked exceptions, without
            // declaring them.
            throw sneakyThrow(io);
        }
    }

    /**
     * Returns the current items in order; the items themselves are shared with this atlas.
     */
    public MapItem[] getMapReferences() {
        // copy to prevent concurrency issues
        MapItem[] copy = new MapItem[mapReferences.size()];
        for ( int i = 0; i < mapReferences.size(); i++ ) {
            copy[i] = mapReferences.elementAt(i);
        }
        return copy;
    }

    public void addMapReference(MapItem mapReference) {
        // drawIndex of the new item is not set here; renumberReferences does that.
        mapReferences.add( mapReference );
    }

    /**
     * @return factor between the first map and each map
     */
    public int[] getScaleFactors() {
        int[] scaleFactors;
        if ( mapReferences.size() > 0 ) {
            scaleFactors = new int[mapReferences.size()];

            Object l2 = mapReferences.elementAt(0);
            MapDescriptor l = l2 instanceof MapDescriptor ? (MapDescriptor)l2 : l2 instanceof MapItem ? 
                ((MapItem)l2).getRenderer() : null;
            for (int i = 0; i < mapReferences.size(); i++) {
                Object g2 = mapReferences.elementAt(i);
                MapDescriptor g = g2 instanceof MapDescriptor ? (MapDescriptor)g2 : g2 instanceof MapItem ? 
                ((MapItem)g2).getRenderer() : null;
                // Entries whose descriptor is missing stay 0.
                if ( l != null && g != null ) {
                    scaleFactors[i] = (int)Math.floor(l.height / g.height);
                }
            }
        } else {
            scaleFactors = null;
        }
        return scaleFactors;
    }

    /**
     * Only the upper bound is checked, so indices past the end are ignored while negative ones are
     * stored; the sentinel on an empty list gives -1, which is stored.
     */
    public void setCurrentMapIdx(int i) {
        // 999999 selects the last map
        if (i == 999999 ) {
            i = mapReferences.size()-1;
        }

        if ( i >= mapReferences.size() ) return;
        currentMapIdx = i;
    }

    public int getMapCount() {
        return mapReferences.size();
    }

    public int getCurrentMapIdx() {
        return currentMapIdx;
    }

    public String getCurrentMapType() {
        // Throws when currentMapIdx is outside the list.
        return mapReferences.elementAt(currentMapIdx).type;
    }

    /** Navigate +|- */
    public boolean shiftCurrentMap(int amount) {
        if (amount>0 && currentMapIdx>=mapReferences.size()-1 ) return false;
        if (amount<0 && currentMapIdx==0 ) return false;

        currentMapIdx += amount;
        if ( currentMapIdx >= mapReferences.size() ) currentMapIdx = mapReferences.size()-1;
        if ( currentMapIdx < 0 ) currentMapIdx = 0;
        return true;
    }

    /** index of the map whose area is nearest to the given value */
    public int findNearestMapIndex( double width ) {
        int msize = mapReferences.size();

        int idx = -1;
        // Any real area difference is below this start value, so the first map is taken as the
        // initial best.
        double best = 9.999999999E09;
        for ( int i = 0; i < msize; i++ ) {
            double areaf = MathUtil.absDouble(getMapDescriptor(i).getArea() - width);
            if ( areaf < best ) {
                idx = i;
                best = areaf;
            }
        }

        return idx;
    }

    /**
     * look for a map having same id
     * @param i logical ID, not source
     */
    public MapDescriptor findDescriptorById(int i) {
        // Returns the first reference whose renderer has the given priority; an unlinked reference
        // with a null renderer would throw here.
        if ( mapReferences != null ) { 
            for ( MapItem ref : mapReferences ) {
                MapDescriptor rend = ref.getRenderer();
                if ( rend.getPriority() == i ) return rend;
            }
        }
        return null;
    }

    public boolean hasOnlineIds() {
        // Online ids are assumed when the first map has a non-negative priority; an atlas without
        // references has none.
        return (mapReferences.size() > 0 && getMapDescriptor(0).getPriority() >= 0 );
    }

    /**
     * Throws with the count, index and nickname instead of returning null, so callers get a usable
     * message when an index is out of range.
     */
    public MapDescriptor getMapDescriptor(int i) {
        if ( mapReferences == null || mapReferences.size() <= i ) {
            throw new RuntimeException("No MapDescriptor " +
                    "MapCount: "+(mapReferences==null?"(null)"  : ""+mapReferences.size())+" " +
                            "idx: "+i+" mCurrentMapIdx: "+currentMapIdx+" mMapNickName: "+nickname );
        }

        // Returns null when the reference has not been linked yet.
        return mapReferences.elementAt(i).getRenderer();
    }

    public int getMapReferenceCount() {
        return mapReferences.size();
    }

    @Override
    public int hashCode() {
        // A null nickname makes both hashCode and equals throw.
        return nickname.hashCode();
    }

    @Override
    public boolean equals( Object o ) {
        // Two atlases are equal exactly when their nicknames are equal; the hash test follows from
        // that.
        return ( o instanceof MapAtlas && ((MapAtlas)o).nickname.equals( nickname ) && hashCode() == o.hashCode() );
    }

    @Override
    public int appendTo( StringBuffer into ) {
        // Writes the selected map, not the atlas itself.
        return getSource2().appendTo(into);
    }

    /**
     * Keeps the current map while it still contains the point; otherwise switches to the first map
     * that does, and leaves the index unchanged when none does.
     */
    public void selectCurrentMapAt(Coordinate ll) {
        if (ll==null) return;

        // check if we are in same map ..
        if ( currentMapIdx >= 0 && mapReferences.elementAt(currentMapIdx ).getRenderer().contains2( ll ) ) return;

        int size = mapReferences.size();
        for ( int i = 0; i < size; i++ ) {
            if ( mapReferences.elementAt(i).getRenderer().contains2( ll ) ) {
                currentMapIdx = i;
                return;
            }
        }
    }

    @Override
    public boolean contains2(Coordinate ll) {
        // An atlas contains a point exactly when one of its maps does.
        return findMapIndexAt(ll) != -1;
    }

    /**
     * @return index of the first map containing the coordinate, or -1
     */
    public int findMapIndexAt(Coordinate ll) {
        if ( ll == null ) return -1;

        int local = mapReferences.size();
        for ( int i = 0; i < local; i++ ) {
            MapItem mRef = mapReferences.elementAt(i);
            // Hidden atlases test with isInSection instead of contains2.
            boolean fd = this.isHidden() ? mRef.getRenderer().isInSection( ll ) :
                mRef.getRenderer().contains2( ll );
            if ( fd ) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String getSubtitle() {
        try{
            // A bounding box wins over the first map's scale text; errors are logged and give
            // null.
            if ( boundingBox != null ) {
                return boundingBox.sizeDescription();
            }

            if ( mapReferences.size() > 0 ) {
                MapItem mapItem = mapReferences.elementAt(0);
                if ( mapItem.getRenderer() != null )
                    return mapItem.getRenderer().getScaleText();
            }
        }
        catch (Exception e) { 
            Logger.logErrorWithCause("getSizeKm", e);
        }
        return null;
    }

    @Override
    public String getRelativePath() {
        // Marks atlas paths with a leading "@", so "alps" becomes "@alps".
        return "@"+super.getRelativePath();
    }


    public static MapAtlas findByNameKey( String u, boolean variated ) {
        // Flag 7 loads maps from storage as well; flag 1 uses the default maps.
        MapDescriptor2[] atlases = loadAtlases( variated ? 7 : 1 );
        if ( atlases != null ) {
            for ( int i = 0; i < atlases.length; i++ ) {
                if ( atlases[i] instanceof MapAtlas ) {
                    MapAtlas atlas = ((MapAtlas)atlases[i]);
                    if ( atlas.getName().equals(u) ) return atlas;
                }
            }
        }
        return null;
    }


    public DynamicArray<MapAtlas> getVariants() {
        return variants;
    }

    /**
     * Adds an atlas once, compared by identity, so equal but distinct atlases can both be added.
     */
    public void addVariant( MapAtlas otherAtlas ) {
        if ( variants == null ) {
            variants = new DynamicArray<MapAtlas>();
            variants.add( otherAtlas );
        } else if ( !variants.containsIdentical( otherAtlas ) ) {
            variants.add( otherAtlas );
        }
    }

    /** variants with the given isOverlay(), except the given atlas */
    private DynamicArray<MapAtlas> collectVariants( boolean overlays, MapAtlas exceptMap ) {
        DynamicArray<MapAtlas> variants2print = new DynamicArray<MapAtlas>();
        if ( variants == null ) {
            return variants2print;
        }
        for ( MapAtlas nextTeman : variants ) {
            if ( nextTeman.isOverlay() == overlays && nextTeman != exceptMap ) {
                variants2print.add(nextTeman);
            }
        }
        return variants2print;
    }

    /**
     * depending on the currently selected version
     * @return the variant to display
     */
    public MapAtlas selectVariant() {
        if ( variants == null ) {
            return this;
        } else {
            // The picked version may come from the first non-overlay variant, as getCurUseVersion
            // reads it there.
            int pickedVersion = getCurUseVersion();
            int appMode = 0;
            try {
                // Defaults to 0 when the app call fails.
                appMode = AppContext.getApp().getScore();
            } catch (Exception e) {}

            // in mode 1 without a chosen version the newest one is chosen
            if ( pickedVersion == 0 && appMode == 1 ) {
                // Picks the highest variant version and stores it, so later calls find it already
                // set.
                pickedVersion = maxVariantMapVersion();
                this.setCurUseVersion( pickedVersion );
            }

            MapAtlas lastMapShown = null;
            Iterator<MapAtlas> variantIt = variants.iterator();
            while ( variantIt.hasNext() ) {
                MapAtlas next = variantIt.next();
                // Versions below 1 count as 1, so picked version 0 matches variants with version 0
                // or 1.
                if ( sameMapVersion( next.mapVersion, pickedVersion ) ) {
                    if ( !next.isOverlay() ) {
                        return next; 
                    } else {
                        // A matching overlay takes this atlas's variant list, so its own lookups
                        // see the whole group.
                        next.variants = variants;
                        lastMapShown = next;
                    } 
                }
            }

            MapAtlas selected; 
            if ( lastMapShown != null ) {
                selected = lastMapShown;
            } else {
                selected = this; // fallback
            }

            return selected;
        }
    }

    /**
     * highest map version of all variants
     */
    private int maxVariantMapVersion() {
        // Returns 0 without variants or when all versions are 0 or below.
        int v = 0;
        if ( variants != null ) {
            for ( MapAtlas teman : variants ) {
                if ( teman.mapVersion > v ) v = teman.mapVersion;
            }
        }
        return v;
    }

    @Override
    public boolean hasNewerVersion() {
        // True when any variant has a higher mapVersion than this atlas.
        if ( variants != null ) {
            for ( MapAtlas variant : variants ) {
                if ( variant.mapVersion > mapVersion ) return true;
            }
        }
        return false;
    }

    /**
     * Renderer used for references of alias atlases; containment and centre come from the parent
     * AliasMap rather than from this descriptor's own bounds.
     */
    public static class MapDescriptorAlias extends MapDescriptor {
        @Override
        public boolean contains2(Coordinate ll) {
            // With any other parent the error is logged and the normal containment test is used.
            if ( !(getParent() instanceof AliasMap) ) {
                Logger.logError("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! "+getParent());
                return super.contains2(ll);
            } else {
                return ((AliasMap)getParent()).contains2(ll);
            }
        }

        @Override
        public boolean equals( Object o ) {
            // Equal only when the base descriptor is equal and both parents have the same
            // nickname, so the same map under two aliases stays distinct.
            if ( super.equals( o ) && o instanceof MapDescriptorAlias ) {
                MapDescriptorAlias desc = (MapDescriptorAlias)o;
                return getParent().nickname.equals( desc.getParent().nickname );
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes only the nickname, so equal aliases under different parents share a hash as
            // equals requires.
            return nickname.hashCode();
        }

        @Override
        public int[] getCenterTile() {
            if ( !(getParent() instanceof AliasMap) ) {
                Logger.logError("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! "+getParent());
            } else {
                // Projects the parent's centre; without a centre or a projection the base centre
                // tile is used after logging.
                Coordinate p = ((AliasMap)getParent()).getCenter();
                if ( p != null ) {
                    int[] pxy = project( p );
                    if ( pxy != null ) return pxy;
                }
            }
            Logger.logError("MapDescriptorAlias Could not find proper center point?"+getParent());
            return super.getCenterTile();
        }
    }

    /**
     * Returns null without references; otherwise one ratio per reference, in order, from the scale
     * bar's scaleRatio.
     */
    public float[] getDistancesTo(MapDescriptor scaleBar) {
        Vector<MapItem> refs = mapReferences;
        int size = refs.size();
        
        float[] zooms;
        if (size > 0) {
            zooms = new float[size];
            for (int refIdx = 0; refIdx < size; refIdx++) {
                MapItem ref = refs.elementAt(refIdx);
                MapDescriptor ref2 = ref.getRenderer();
                zooms[refIdx] = (float) scaleBar.scaleRatio(ref2);
            }
        } else {
            zooms = null;
        }

        return zooms;
    }

    @Override
    public int[] project(Coordinate ll) {
        // Projection, point lookup and payload all follow the currently selected map.
        return getSource2().project( ll );
    }

    @Override
    public Coordinate pointAt(int tileX, int tileY) {
        return getSource2().pointAt(tileX, tileY);
    }

    @Override
    public Object getPayload() {
        return getSource2().getPayload();
    }

    /** versions below 1 count as 1 */
    private static boolean sameMapVersion( int atlasVer, int myVer ) {
        // For example 0 and 1 both become 1 and count as the same version, while 2 and 1 do not.
        atlasVer = atlasVer < 1 ? 1 : atlasVer;
        myVer = myVer < 1 ? 1 : myVer;
        return atlasVer == myVer;
    }

    /**
     * Plain atlases report false.
     */
    public boolean isAlias() {
        return false;
    }

    /** rethrows any throwable without declaring it */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
