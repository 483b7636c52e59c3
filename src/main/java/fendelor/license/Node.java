package fendelor.license;

import shared.onyx.util.ByteData;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.StringUtil;

import fendelor.plugin.Plugin;

/**
 * One licensable content: its content id (the bytes of a license's contentId), the plug-ins that
 * start when its license arrives, and the cached answer of LicenseManager.hasLicenseForContent.
 * A child is a part of its parent's content (a map region): a license for the child also opens
 * the parent's content.
 */
public class Node extends ByteData {
    /** The content is locked data (a map) that the app reloads when a license for it arrives. */
    public static final int LOCKED = 1;
    /** A license for this node opens read-only maps by itself, without the base license. */
    public static final int MARKED = 2;

    public final byte[] contentId;
    /** 0 not checked yet, 1 no license, 2 licensed; set by LicenseManager.hasLicenseForContent. */
    public int counter;

    private final int flags;
    private final Node parent;
    private Node[] children;
    private DynamicArray<Plugin> tags;

    public Node(String hexId, int flags) {
        this(hexId, flags, null);
    }

    public Node(String hexId, int flags, Node parent) {
        super(StringUtil.hexToBytes(hexId));
        this.contentId = data;
        this.flags = flags;
        this.parent = parent;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    private void addChild(Node child) {
        Node[] list = new Node[children == null ? 1 : children.length + 1];
        if (children != null) {
            System.arraycopy(children, 0, list, 0, children.length);
        }
        list[list.length - 1] = child;
        children = list;
    }

    public Node getParent() {
        return parent;
    }

    /** Null when the node has no parts. */
    public Node[] getChildren() {
        return children;
    }

    public boolean isLocked() {
        return (flags & LOCKED) != 0;
    }

    public boolean isMarked() {
        return (flags & MARKED) != 0;
    }

    public synchronized void addTag(Plugin plugin) {
        if (tags == null) {
            tags = new DynamicArray<Plugin>();
        }
        tags.append(plugin);
    }

    /** Null when no plug-in is tagged. */
    public synchronized Plugin[] getTags() {
        return tags == null ? null : tags.toArray(new Plugin[tags.size()]);
    }

    public synchronized void clearTags() {
        tags = null;
    }

    public void resetCounter() {
        counter = 0;
    }
}
