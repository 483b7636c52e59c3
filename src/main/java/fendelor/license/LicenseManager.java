/*
 * Manages installed licenses. It installs verified signed licenses into an encrypted store, reads
 * them back as LicenseEntry records filtered by content id and validity window, and answers
 * whether a content Node is licensed. Lookups go through the lastEntry, cachedEntries and
 * licensedContents caches plus a counter on each Node, and install and request paths call
 * clearCache first so these caches follow the store. getInstance creates the single instance
 * lazily and registers it as the LicenseRegistry provider. fillContentSet derives stream keys from
 * the matching license record.
 */
package fendelor.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.ui.Item;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import javax.microedition.c.e;
import javax.microedition.c.i;

import shared.onyx.crypto.CipherUtils;
import shared.onyx.crypto.XorStream;
import shared.onyx.geo.BoundingBox;
import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.lang.StringTable;
import shared.onyx.license.ContentsProvider;
import shared.onyx.license.LicenseRecord;
import shared.onyx.license.LicenseRegistry;
import shared.onyx.license.SignedLicense;
import shared.onyx.microedition.lcdui.store.StorageMode;
import shared.onyx.util.ByteData;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TextSink;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceId;
import fendelor.apps.common.SessionTimer;
import fendelor.apps.navBrowser.NavInfoWriter;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.k.store.ProductCatalog;
import fendelor.k.license.DialogParser;
import fendelor.k.license.LicenseRequest;
import fendelor.plugin.Plugin;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.store.ThreadLight;

public class LicenseManager implements ContentsProvider, NodeRegistry {
    /**
     * Set lazily by getInstance and left null if construction fails, which is why initialize
     * checks for null.
     */
    public static LicenseManager instance = null;
    /**
     * Known content nodes, in match order: parse returns the first one whose id starts with the
     * given bytes, and clearCache and resetAll walk the whole list.
     */
    private static final Node[] ALL_CONTENT_TYPES = {
            NODE_1,
            NODE_2,
            NODE_3,
            NODE_5,
            NODE_6,
            NODE_7,

            NODE_8, NODE_9, NODE_15,

            NODE_10, NODE_11, NODE_12, NODE_14,
            NODE_13,
            NODE_17, NODE_18, NODE_19,
            NODE_16,
            NODE_20,
            NODE_21,
            NODE_22,
    };

    /**
     * Called with the setting key when a reset is chosen. A background task clears the stored
     * licenses only if the setting exists, sets it back to false first, and then informs the user.
     */
    private static TextSink licenseResetHandler = new TextSink() {
        @Override
        public void accept(final String key) {
            new ThreadLight(StringTable.resetLicenseTask) {
                @Override
                public void execute() throws Exception {
                    if (PropertyManager.getInstance().hasValue(key)) {
                        PropertyManager.getInstance().setValue(key, "false");
                        LicenseManager.getInstance().clearStorage();
                        Dialogs.showInfo(StringTable.licenseResetTitle, StringTable.licenseResetMessage);
                    }
                }
            }.start();
        }
    };

    /**
     * Drops the singleton and the registry provider and clears every node's tags, so the next
     * getInstance starts from fresh state.
     */
    public static void resetAll() {
        instance = null;
        LicenseRegistry.setProvider(null);
        for (int i = 0; i < ALL_CONTENT_TYPES.length; i++) {
            ALL_CONTENT_TYPES[i].clearTags();
        }
    }

    public static LicenseManager getInstance() {
        if (instance == null) {
            try {
                instance = new LicenseManager();
                LicenseRegistry.setProvider(instance);
            } catch (Exception e) {
                Logger.logError(StringTable.licenseManagerError + e);
            }
        }
        return instance;
    }

    private PropertyMap freeMaps;

    /**
     * A shared stream that getContentSet re-keys for each content id.
     */
    private XorStream contentSet = null;
    /**
     * The record most recently returned by findEntry, reused while a queried id prefix-matches its
     * checksum.
     */
    private LicenseRecord lastEntry = null;
    /**
     * Records from the last non-empty loadEntries call; they are valid for one content id only.
     */
    private LicenseRecord[] cachedEntries = null;

    public void clearStorage() throws Exception { // removes all stored licenses
        // The caches are dropped first, so later lookups read the store again even if the deletion
        // below fails.
        lastEntry = null;
        clearCache();

        try {
            i.a("A0001");
        } catch (Exception ex1) {

            // The underlying cause is replaced by a localized message.
            throw new Exception(StringTable.licenseStoreDeleteError);
        }
        NavInfoWriter.generateDeviceId();
    }

    /**
     * Loads and verifies the signed license, then stores it as an encrypted LicenseEntry. An
     * existing entry that matches it is overwritten at its index; otherwise the entry is appended.
     * Returns null when verification fails, and otherwise returns the license's encodedKey
     * expanded by resolveMessage. The store is closed in finally.
     */
    public String installLicense(final byte[] in, NameHolder hh) throws Exception {
        clearCache();
        i it = null;
        String encodedKey;
        try {
            it = i.a("A0001", true, StorageMode.KEEP_DURING_UNINTSTALL_ENCRYPTED);
            SignedLicense lic = Packer.load(in);
            if (!Packer.verify(lic)) {
                return null;
            }
            if (lic.hasData()) {
                LicenseEntry tmp = new LicenseEntry(lic);
                byte[] buf = tmp.serializeWithKey();

                // Passing the new entry as matchExact with time 0 finds an earlier copy whatever
                // its validity window.
                LicenseRecord[] ll = readEntries(it, lic.data, tmp, 0);
                if (ll == null || ll.length == 0) {
                    it.a(buf, 0, buf.length);
                } else {
                    it.a(((LicenseEntry) ll[0]).index, buf, 0, buf.length);
                }
                // Plugin hooks and the app notification run only after the entry has been written.
                applyLicense(lic, hh);
            }
            encodedKey = lic.encodedKey;
        } catch (Exception ex1) {
            ex1.printStackTrace();
            throw ex1;
        } finally {
            it.a();
        }
        AppContext.updateFlags(false);
        return resolveMessage(encodedKey);
    }

    /**
     * Maps the license's content id to a Node, then runs its descriptions and plugins and reports
     * locked nodes to the app. An unknown id is only logged.
     */
    private void applyLicense(SignedLicense lic, NameHolder hh) {
        Node node = parse(lic.data);
        if (node != null) {
            appendDescriptions(node, hh);
            if (node.isLocked()) {
                registerContent(node);
            }
        } else {
            Logger.logError("onAddLicense - contentIdAndStatus==null! for lic:" + lic);
        }
    }

    private void registerContent(Node node) {
        // A child node reports its parent's contentId, so the app sees the top-level content.
        Node target = node.getParent() != null ? node.getParent() : node;
        AppContext.getApp().onLicenseAdded(target.contentId);
    }

    /**
     * Joins the non-null plugin names into hh.name under a header, one "- " line each. Every
     * plugin's run is scheduled on the UI thread, including plugins without a name.
     */
    private void appendDescriptions(Node node, NameHolder hh) {
        final Plugin[] pl = node.getTags();
        if (pl != null) {
            StringBuffer sb = new StringBuffer();
            for (final Plugin p : pl) {
                String s = p.getName();
                if (s != null) {
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append("- ");
                    sb.append(s);
                }
                DisplayManager.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        p.run();
                    }
                });
            }
            if (hh != null) {
                hh.name = StringTable.licenseAddedHeader + "\n" + sb.toString();
            }
        }
    }

    @Override
    public void link(final String text, final Node node) {
        // Only the back command starts a license request; any other command does nothing here.
        Dialogs.showWithButtons(StringTable.licenseDialogTitle, text, new CommandListener() {
            @Override
            public void commandAction(Command li, Displayable dlg) {
                if (li == Dialogs.cmdBack) {
                    requestLicenseIfMissing(node);
                }
            }
        });
    }

    @Override
    public void attach(Node node) {
        ProductCatalog.getInstance().initLicenseManager(this, new ByteData[]{node}, false);
    }

    public void requestLicenseIfMissing(Node node) {
        clearCache();
        // Makes the same call as attach, but with the flag set to true, and only when the node is
        // still unlicensed after the cache reset.
        if (!hasLicenseForContent(node)) {
            ProductCatalog.getInstance().initLicenseManager(this, new ByteData[]{node}, true);
        }
    }

    public void openLicenseScreen(final String licenseString) {
        clearCache();
        new LicenseRequest().requestByName(licenseString);
    }

    /**
     * Asks the server for a license for the node unless it is already licensed or the magic_<name>
     * property is "true". The response may disable this name, which is saved so later calls skip
     * the request. It may also carry a hex license, which is installed; a null result from
     * installLicense is turned into an exception.
     */
    public void requestPreinstalledLicense(final String name, final Node node) {
        try {
            clearCache();

            if (hasLicenseForContent(node)) {
                return;
            }
            String v = PropertyManager.getInstance().getValue("magic_" + name);
            if (v == null || !v.equals("true")) {
                LicenseRequest lireq = new LicenseRequest() {
                    @Override
                    public void finish() {
                        try {
                            if (failure != null) {
                                throw failure;
                            }
                            DialogParser dlg = parseResponse();
                            String s = (String) dlg.getParams().get((Object) "disabledmagic");
                            if (s != null && s.equals(name)) {
                                PropertyManager.getInstance().setValue("magic_" + s, "true");
                                Logger.logError("Magic deactivated by server: \"" + s + "\"");
                            }
                            String license = (String) dlg.getParams().get((Object) "license");

                            if (license != null) {
                                String error = LicenseManager.getInstance().installLicense(StringUtil.hexToBytes(license), null);
                                if (error == null) {
                                    throw new Exception("Adding License failed: " + license);
                                }
                            }
                        } catch (IOException ex1) {
                            Logger.reportError("Lizenz", failure);
                        } catch (Throwable ex1) {
                            Logger.logErrorWithCause("Lizenz", failure);
                        }
                    }
                };
                lireq.sourceId = name;
                lireq.requestByKey(StringUtil.bytesToHex(node.contentId));
            }
        } catch (Exception ex) {
            Logger.logError("requestLicenseForContentPreinstalled " + ex);
        }
    }

    /**
     * NODE_1 and NODE_2 are always requested. NODE_5 is requested only when bit 0 of flags is set:
     * flags 3 includes it, flags 2 does not.
     */
    public void requestDefaultLicenses(String url, int flags) {
        requestPreinstalledLicense(url, NODE_1);
        requestPreinstalledLicense(url, NODE_2);
        if ((flags & 0x1) != 0) {
            requestPreinstalledLicense(url, NODE_5);
        }
    }

    /**
     * Invalidates cachedEntries, licensedContents and every node's counter, so
     * hasLicenseForContent reads the store again. lastEntry is kept.
     */
    public void clearCache() {
        cachedEntries = null;
        licensedContents = null;
        for (int i = 0; i < ALL_CONTENT_TYPES.length; i++) {
            ALL_CONTENT_TYPES[i].resetCounter();
        }
        SessionTimer.resetLimiter();
    }

    @Override
    public Node parse(byte[] contentId) {
        if (contentId == null) {
            return null;
        }
        // Compares contentId.length bytes against each node id in order and returns the first
        // match; a null or unmatched id gives null.
        for (int i = 0; i < ALL_CONTENT_TYPES.length; i++) {
            Node p = ALL_CONTENT_TYPES[i];
            if (StringUtil.prefixMatches(contentId, p.contentId, contentId.length)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Creates the shared stream on first use and then keys it for the id.
     */
    public XorStream getContentSet(byte[] contentId) {
        if (contentSet == null) {
            contentSet = new XorStream();
        }
        return fillContentSet(contentSet, contentId);
    }

    /** Keys the given stream for the given content id; a null id uses the device key. */
    public XorStream fillContentSet(XorStream contentSet, byte[] contentId) {
        if (contentSet == null) {
            return null;
        }
        try {
            // A stream already keyed for this id is returned unchanged, which skips the record
            // lookup.
            if (contentSet.matchesKey(contentId)) {
                return contentSet;
            }
            byte[] key = null;
            if (contentId != null) {
                // Without a license record the id gets no key and null is returned. With a record,
                // the key is mixed from the serialized record.
                LicenseRecord rs = findEntry(contentId);
                if (rs == null) {
                    return null;
                }
                key = CipherUtils.finalMix(Packer.serialize(rs));
            } else {
                key = DeviceId.getInstance().encrypt(null, 0).data;
            }
            contentSet.setKey(key, 0);
            contentSet.verifier = contentId;
            return contentSet;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public LicenseRecord[] parseAll(byte[] contentId) { // also checks children
        // If the id itself has no valid records, the children of its node are tried in order, and
        // the first child that has records wins.
        LicenseRecord[] licenses = loadEntries(contentId);
        if (licenses == null || licenses.length == 0) {
            Node policy = parse(contentId);
            if (policy != null) {
                if (policy.getChildren() != null) {
                    for (Node np : policy.getChildren()) {
                        licenses = loadEntries(np.contentId);
                        if (licenses != null && licenses.length > 0) {
                            return licenses;
                        }
                    }
                }
            }
        }
        return licenses;
    }

    private LicenseRecord[] findEntriesForAll() {
        // A null id disables the id filter in readEntries, so all records inside their validity
        // window are returned; the cache shortcut in loadEntries is also skipped.
        return loadEntries((byte[])null);
    }

    private LicenseRecord[] loadEntries(byte[] contentId) { // return can only be used for one single contentId
        try {
            // The cache is reused only when the id prefix-matches the first cached record, which
            // is why a result serves one content id at a time.
            if (cachedEntries != null && cachedEntries.length > 0 && contentId != null && StringUtil.prefixMatches(contentId, cachedEntries[0].getChecksum(), contentId.length)) {
                return cachedEntries;
            }

            i it = null;
            try {
                it = i.a("A0001", true, StorageMode.KEEP_DURING_UNINTSTALL_ENCRYPTED);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
            try {
                // Passing the current time keeps only entries inside their window. Empty results
                // are not cached, so the next call reads the store again.
                LicenseRecord[] tmp = readEntries(it, contentId, null, System.currentTimeMillis());
                if (tmp == null || tmp.length == 0) {
                    return null;
                }
                cachedEntries = tmp;
                return tmp;
            } catch (Exception ex1) {
                ex1.printStackTrace();
                throw ex1;
            } finally {
                it.a();
            }
        } catch (Throwable ex) {
            // Checked exceptions are rethrown unchecked, so loadEntries needs no throws clause.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the first record for the id, or for its node's children, and remembers it in
     * lastEntry. A null id gives null.
     */
    public LicenseRecord findEntry(byte[] contentId1) {
        if (contentId1 == null) {
            return null;
        }
        if (lastEntry != null) {
            if (StringUtil.prefixMatches(contentId1, lastEntry.getChecksum(), contentId1.length)) {
                return lastEntry;
            }
        }
        LicenseRecord[] records = parseAll(contentId1); // also checks for children
        if (records == null || records.length == 0) {
            return null;
        }
        lastEntry = records[0];
        return records[0];
    }

    /**
     * Each stored record is decoded into a LicenseEntry, and its store index is kept for
     * overwriting. An entry is kept only if its contentId starts with contentId1 (or contentId1 is
     * null), it lies within its window when currentTime is non-zero, and it matches matchExact
     * when one is given. Any exception is logged and the result is null.
     */
    private LicenseRecord[] readEntries(i it, byte[] contentId1, LicenseRecord matchExact, long currentTime) {
        try {
            e ih = it.a(null, null, false);
            DynamicArray mcList = new DynamicArray<>();
            while (ih.b()) {
                int index = ih.a();
                LicenseEntry mc = new LicenseEntry(it.c(index));
                mc.index = index;
                if (contentId1 != null && !StringUtil.regionMatches(contentId1, 0, mc.contentId, 0, contentId1.length)) {
                    continue;
                }

                // An endTime of 0 means no limit; otherwise start < now < end must hold strictly.
                // For example, with start 100 and end 200, now 150 passes but now 200 fails.
                if (currentTime != 0 && mc.endTime != 0) { // not zero and not expired
                    if (mc.startTime < currentTime && currentTime < mc.endTime) { // only between start time and end time

                    } else {
                        Logger.logError("License Time check failed! start:" + mc.startTime + " current:" + currentTime + " end:" + mc.endTime + " contentId: " + StringUtil.bytesToHex(mc.contentId));
                        continue;
                    }
                }
                if (matchExact != null) { // only entries matching the given one
                    if (!ItemMatcher.matches(matchExact, mc)) {
                        continue;
                    }
                }
                mcList.append(mc);
            }
            return (LicenseRecord[]) mcList.toArray(new LicenseRecord[mcList.size()]);
        } catch (Exception ex) {
            Logger.logErrorWithCause(StringTable.licenseReadError + ex, ex);
            return null;
        }
    }

    /**
     * Expands the braces in a server message, replacing the four known keys with localized text;
     * transform returns null for any other key.
     */
    public static String resolveMessage(String s) {
        StringUtil dummy = new StringUtil() {
            @Override
            public String transform(String key) {
                // localization
                if (key.equals("#0136")) return StringTable.licenseMessage0136;
                if (key.equals("#0137")) return StringTable.licenseMessage0137;
                if (key.equals("#0138")) return StringTable.licenseMessage0138;
                if (key.equals("#0139")) return StringTable.licenseMessage0139;
                return null;
            }
        };
        return dummy.expandBraces(s);
    }

    /**
     * Runs only while NODE_1 is unlicensed: it reads the first line of apemap.lic in the app
     * folder as hex and installs it. An invalid license is logged, and exceptions thrown outside
     * the task are swallowed.
     */
    public void importLicenseFile() {
        try {
            clearCache();
            if (!isReady()) {
                final String path = AppContext.getApp().getProperty("app") + "apemap.lic";
                if (FileTask.existsNonNull(path)) {
                    final LicenseManager licMgr = this;
                    new FileTask(path, 1) {
                        @Override
                        protected void process(InputStream is, OutputStream os, final Object extra) {
                            try {
                                LineReader lr = new LineReader(is);
                                String tt = lr.readLine();
                                byte[] in = StringUtil.hexToBytes(tt);
                                lr.close();

                                String key = licMgr.installLicense(in, null);
                                if (key == null) {
                                    Logger.logError("Keine g\u00fcltige Lizenz! \"" + tt + "\"");
                                }
                            } catch (Exception ex) {
                                Logger.logErrorWithCause("Fehler beim Lizenz Importieren!", ex);
                            }
                        }
                    }.execute3();
                }
            }
        } catch (Exception ex1) {
        }
    }

    /**
     * A NODE_1 license unlocks every node; otherwise the node must be marked and licensed itself.
     */
    public boolean isAvailable(Node pi) {
        if (hasLicenseForContent(NODE_1)) {
            return true;
        }
        return pi != null && pi.isMarked() && hasLicenseForContent(pi);
    }

    /**
     * The answer is cached in counter: 0 means unknown, 1 no license, 2 licensed. Only the first
     * call after clearCache reads the store.
     */
    public boolean hasLicenseForContent(Node np1) {
        try {
            if (np1.counter == 0) {
                LicenseRecord rs = findEntry(np1.contentId);
                np1.counter = rs == null ? 1 : 2;
                return rs != null;
            }
            return np1.counter == 2;
        } catch (Exception ex1) {
            Logger.logErrorWithCause("hasLicenseForContent: " + StringUtil.bytesToHex(np1.contentId), ex1);

            return false;
        }
    }

    /**
     * Loaded once from the free_maps property; a missing value or a read error gives an empty map.
     */
    private PropertyMap getFreeMaps() {
        if (freeMaps == null) {
            String value = null;
            try {
                value = PropertyManager.getInstance().getValue("free_maps");
            } catch (Exception ex1) {
                // ignore
            }
            freeMaps = value != null ? new PropertyMap(value) : new PropertyMap();
        }
        return freeMaps;
    }

    /**
     * Adds a name only once, with the area's key string or an empty value, and then saves the
     * whole map. Names already present are left as they are, and save errors are ignored.
     */
    public void addFreeMap(String name, BoundingBox area) {
        PropertyMap map = getFreeMaps();
        if (map != null) {
            if (!map.has(name)) {
                if (area != null) {
                    map.put((Object) name, (Object) area.toKeyString());
                } else {
                    map.put((Object) name, (Object) "");
                }
                try {
                    PropertyManager.getInstance().setValue("free_maps", map.toString());
                } catch (Exception ex1) {
                    // ignore
                }
            }
        }
    }

    public Enumeration getFreeMapEnumeration() {
        getFreeMaps();
        return freeMaps != null ? freeMaps.keys() : null;
    }

    @Override
    public boolean isReady() {
        return hasLicenseForContent(NODE_1);
    }

    public boolean isFullLicensed() {
        return hasLicenseForContent(NODE_2);
    }

    public boolean isExtraLicensed() {
        return hasLicenseForContent(NODE_3);
    }

    private String[] licensedContents;

    /**
     * Lists the ByteData strings of the checksums of all records inside their window, cached until
     * clearCache. No records gives an empty array; an error gives null.
     */
    @Override
    public String[] getContents() {
        if (licensedContents != null) {
            return licensedContents;
        }
        try {
            DynamicArray tmp = new DynamicArray<>();
            LicenseRecord[] licenses = findEntriesForAll();
            if (licenses != null) {
                for (int i = 0; i < licenses.length; i++) {
                    ByteData bd = new ByteData(licenses[i].getChecksum());
                    tmp.add(bd.toString());
                }
            }
            return licensedContents = (String[]) tmp.toArray(new String[tmp.size()]);
        } catch (Exception ex) {
            Logger.logErrorWithCause("getLicensedContents " + ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Shows a form with a code field of up to 16 characters. On the retry command a non-empty code
     * opens the license screen, and either command restores the dialog that was current when the
     * listener was built.
     */
    @Override
    public void reset() {
        final String title = StringTable.licenseCodeLabel;

        final TextField field = new TextField(title, "", 16, 12290);
        final CommandListener listener = new CommandListener() {
            final Displayable lastDialog = DisplayManager.getHost().getCurrentDialog();

            @Override
            public void commandAction(Command item, Displayable dlg) {
                if (item == Dialogs.cmdRetry) {
                    String text = field.getString();
                    if (text.length() > 0) {
                        LicenseManager.getInstance().openLicenseScreen(text);
                    }
                    DisplayManager.getHost().setCurrentDialog(lastDialog);
                } else {
                    DisplayManager.getHost().setCurrentDialog(lastDialog);
                }
            }
        };

        Dialogs.showForm(
                "Lizenzen",
                new Item[]{field}, IconLoader.loadImage("trust.png"), listener, null, new Command[]{
                DisplayManager.backCommand,
                Dialogs.cmdRetry});
    }

    /**
     * At start: registers the setting that resets the licences and imports apemap.lic from the
     * app folder.
     */
    public static void initialize() {
        PropertyManager.getInstance().register("reset_licenses", "false", new MenuItem2(2, 2, 2,
                StringTable.licensesTitle, StringTable.resetLicenseTask, null, licenseResetHandler));
        LicenseManager manager = getInstance();
        if (manager != null) {
            manager.importLicenseFile();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
