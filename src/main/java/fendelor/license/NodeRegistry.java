package fendelor.license;

import shared.onyx.license.LicenseRecord;

/**
 * The licensable contents (nodes) and what the store, the URL handlers and the map screens ask
 * about them. LicenseManager is the implementation.
 * <p>
 * A node's content id is what a license names in its contentId; the ids here are this build's
 * own. The named nodes are other names of the numbered ones.
 */
public interface NodeRegistry {
    int MAP = Node.LOCKED | Node.MARKED;

    /** The base license: offline maps with preloading, all zoom levels, 3D. */
    Node NODE_1 = new Node("0100000000000000000000000000000000000000", 0);
    /** The tour service. */
    Node NODE_2 = new Node("0200000000000000000000000000000000000000", 0);
    /** Unlocks the session limits (SessionTimer flag 16). */
    Node NODE_3 = new Node("0300000000000000000000000000000000000000", 0);
    /** The empty content key of maps without a license: never a product. */
    Node NODE_4 = new Node("0000000000000000000000000000000000000000", 0);
    Node NODE_5 = new Node("0500000000000000000000000000000000000000", 0);
    Node NODE_6 = new Node("0600000000000000000000000000000000000000", MAP);
    Node NODE_7 = new Node("0700000000000000000000000000000000000000", MAP, NODE_6);
    Node NODE_8 = new Node("0800000000000000000000000000000000000000", MAP);
    Node NODE_9 = new Node("0900000000000000000000000000000000000000", MAP, NODE_8);
    Node NODE_15 = new Node("1500000000000000000000000000000000000000", MAP, NODE_8);
    Node NODE_13 = new Node("1300000000000000000000000000000000000000", MAP);
    Node NODE_10 = new Node("1000000000000000000000000000000000000000", MAP, NODE_13);
    Node NODE_11 = new Node("1100000000000000000000000000000000000000", MAP, NODE_13);
    Node NODE_12 = new Node("1200000000000000000000000000000000000000", MAP, NODE_13);
    Node NODE_14 = new Node("1400000000000000000000000000000000000000", MAP, NODE_13);
    /** Plug-ins that need a license (LicensePlugin, StartNavigation). */
    Node NODE_16 = new Node("1600000000000000000000000000000000000000", 0);
    Node NODE_17 = new Node("1700000000000000000000000000000000000000", MAP, NODE_6);
    Node NODE_18 = new Node("1800000000000000000000000000000000000000", MAP, NODE_6);
    Node NODE_19 = new Node("1900000000000000000000000000000000000000", MAP, NODE_6);
    Node NODE_20 = new Node("2000000000000000000000000000000000000000", MAP);
    Node NODE_21 = new Node("2100000000000000000000000000000000000000", MAP);
    Node NODE_22 = new Node("2200000000000000000000000000000000000000", MAP);

    Node FULL_VERSION = NODE_1;
    Node DOWNLOAD_LICENSE = NODE_1;
    Node MAP_NODE = NODE_1;
    Node LOCKED_NODE = NODE_1;
    Node TOUR_SERVICE = NODE_2;

    Node KOMPASS = NODE_6;
    Node KOMPASS_COMPLETE = NODE_7;
    Node KOMPASS_GERMANY = NODE_17;
    Node KOMPASS_AUSTRIA = NODE_18;
    Node KOMPASS_NORTH_ITALY = NODE_19;

    Node AUSTRIAN_MAP = NODE_8;
    Node AUSTRIAN_MAP_TMOBILE = NODE_9;
    Node AUSTRIAN_MAP_TELERING = NODE_15;

    Node SWISS_MAP = NODE_13;
    Node SWISS_MAP_NW = NODE_10;
    Node SWISS_MAP_NE = NODE_11;
    Node SWISS_MAP_SE = NODE_12;
    Node SWISS_MAP_SW = NODE_14;

    Node CORSICA = NODE_20;
    Node TUSCANY = NODE_21;
    Node MADEIRA = NODE_22;

    /** Shows the text and offers to request the license of the node. */
    void link(String text, Node node);

    /** Opens the store for the node. */
    void attach(Node node);

    /** The node whose content id starts with the given bytes, or null. */
    Node parse(byte[] contentId);

    /** The stored licenses for the content id (all of them for null), also those of its parts. */
    LicenseRecord[] parseAll(byte[] contentId);

    /** Whether the base license is installed. */
    boolean isReady();

    /** Asks the user for a license code and requests that license. */
    void reset();
}
