/*
 * Opens a store of sorted and possibly encrypted records and looks them up by case-insensitive key
 * prefix. A store is a directory of .bin files, a directory holding .bk files, or a .pk pack file.
 * enumerate descends index files from offset 0 through findRecord until it reaches a record file,
 * loads that file as a doubly linked chain with readRecordChain, and hands the chain to an
 * Enumerator. Each record file names its neighbouring files, kept in firstId and lastId, so the
 * Enumerator can load adjacent chains when it walks past either end. head, firstId and lastId
 * belong to the store, so all enumerations share the most recently loaded chain.
 */
package fendelor.records;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import shared.onyx.crypto.XorStream;
import shared.onyx.file.ConnectionStream;
import shared.onyx.file.PackLoader;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.lang.StringTable;
import fendelor.license.LicenseManager;
import fendelor.places.Place;
import fendelor.places.PlaceSet;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class RecordStore {

  /**
   * Stores by name; open returns the cached instance, so each name is opened and its properties
   * and cipher are set up once until clearCache empties the table.
   */
  private static Hashtable cache = new Hashtable();

  /**
   * Synchronized so that two threads asking for the same new name cannot build two stores.
   */
  public static synchronized RecordStore open(String aName) throws Exception {
    RecordStore rs = (RecordStore)cache.get(aName);
    if (rs == null) {
      rs = new RecordStore(aName);
      cache.put(aName, rs);
    }
    return rs;
  }

  public static void clearCache() {
	if (cache != null) cache.clear();
  }

  private String storeName;
  // 0: directory of .bin files, 1: directory containing .bk files, 2: .pk pack file
  private int storeType;
  /**
   * Offsets of the record files before and after the loaded chain, read from its header and
   * trailer; -1 stops the Enumerator from loading further in that direction.
   */
  private int firstId, lastId;
  /**
   * First record of the chain last read by readRecordChain; clearChain starts its walk here.
   */
  private Record head;
  /**
   * Record count from the current record file's header; readRecordChain stops after that many
   * records.
   */
  private int recordCount;
  private PropertyMap properties;
  /**
   * Set from the Mode property; while null, record data is returned as read.
   */
  private XorStream cipher;
  long serial;

  public String getProperty(String aKey) {
    return properties.get(aKey);
  }

  private RecordStore(String aName) throws Exception {
    recordCount = 0;
    properties = new PropertyMap();
    cipher = null;
    serial = 0;
    // Opened read-only (mode 1 is Connector.READ), only to check existence and detect the store
    // type; it is closed in the finally block before any data is read.
    FileConnection connection = (FileConnection)Connector.open(aName, 1);
    try {
    if (!connection.exists())
      throw new Exception("FileRecordStore on " + aName + " does not exist");
    storeName = aName;
    // .pk names are taken as pack files without checking whether they are directories.
    if ((aName.endsWith(".pk")) || (aName.endsWith(".PK"))) {
      storeType = 2;
    }
    else {
      if (!connection.isDirectory())
        throw new Exception("FileRecordStore on " + aName + " does not exist");
      else {
        // The first entry ending in .bk or .bin decides the type; a directory with neither stays
        // type 0.
        Enumeration list = connection.list();
        storeType = 0;
        while (list.hasMoreElements()) {
          String filename = (String)list.nextElement();
          if (filename.endsWith(".bk") || filename.endsWith(".BK")) {
            storeType = 1;
            break;
          }
          if (filename.endsWith(".bin") || filename.endsWith(".BIN")) {
            storeType = 0;
            break;
          }
        }
      }
    }
    }
    finally {
      connection.close();
    }
    // Must run after storeType is set, because loadProperties passes it to PackLoader.
    loadProperties();
    // Mode 3 gets the cipher for the hex ContentId property, mode 1 gets one for no content id,
    // and other modes leave records unencrypted; in modes 1 and 3 a missing cipher makes opening
    // fail.
    int mode = properties.getInt("Mode");
    if (mode == 3) {
      String contentId = getProperty("ContentId");
      cipher = LicenseManager.getInstance().getContentSet(StringUtil.hexToBytes(contentId));
      if (cipher == null)
        throw new Exception(StringTable.sA);
    }
    else if (mode == 1) {
      cipher = LicenseManager.getInstance().getContentSet(null);
      if (cipher == null)
        throw new Exception(StringTable.sA);
    }
  }

  /**
   * current is the record getCurrent returns next, prevRecord the one it returned last, and
   * nextRecord the one before that; getCurrent moves forward, getNext steps back from the last
   * returned record.
   */
  private class Enumerator implements PlaceSet {    
    private Record current;
    private Record prevRecord;
    private Record nextRecord;
    private boolean hasNextFlag;
    private boolean hasPrevFlag;
    private String key;
    
    public Enumerator(Record start, String key) {
      this.key = key;
      if ((current = start) != null) {
        // Skips keys that sort before the search key and stops at the first key starting with it;
        // e.g. for BER, BAD is skipped and BERLIN matches, while a first key sorting after it
        // leaves current null.
        for ( ; current != null; current = current.next) {
        	int nr = KeyCompare.compareIgnoreCase(current.getKey(), key);
            if (nr == 0) {
              hasNextFlag = true;
              return;
            }
            else if (nr > 0) {
              current = null;
              return;
            }
        }
      }
      // Reached only when nothing matched, so both flags are false; after a match hasPrevFlag also
      // stays false, so getNext needs two getCurrent calls first.
      hasPrevFlag = hasNextFlag; 
    }
    
    @Override
    public Place getCurrent() {
      if (hasNextFlag) {
        // The old last-returned record becomes nextRecord and the returned one moves to prevRecord
        // before current becomes its successor.
        nextRecord = prevRecord;
        prevRecord = current;
        current = nextRecord();
        conditionFlags();
        return prevRecord;
      }
      else {
        throw new NoSuchElementException();
      }
    }
    
    @Override
    public boolean isValid() {
      return hasNextFlag;
    }

    @Override
    public Place getNext() {
      if (hasPrevFlag) {
        // The last returned record becomes current again and the one before it is returned, while
        // nextRecord moves to its predecessor.
        current = prevRecord;
        prevRecord = nextRecord;
        nextRecord = previousRecord();
        conditionFlags();
        return prevRecord;
      }
      else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public boolean hasNext() {
      return hasPrevFlag;
    }
    
    /**
     * Drops any neighbour whose key no longer starts with the search key, so iteration ends at the
     * first non-matching record in either direction.
     */
    private void conditionFlags() {
      if (current != null && 
      	  KeyCompare.compareIgnoreCase(current.getKey(), key) == 0) {
        hasNextFlag = true;
      }
      else {
        current = null;
        hasNextFlag = false;
      }
      if (nextRecord != null && 
      	  KeyCompare.compareIgnoreCase(nextRecord.getKey(), key) == 0) {
        hasPrevFlag = true;
      }
      else {
        nextRecord = null;
        hasPrevFlag = false;
      }
    }

    /**
     * At the head of the chain, loads the preceding record file and walks to its last record; null
     * when there is no predecessor.
     */
    private Record previousRecord() {
      Record pre = nextRecord.prev;
      if ((pre == null) && (firstId != -1)) {
        pre = readRecordChain(firstId);
        while (pre.next != null) {
          pre = pre.next;
        }
      }
      return pre;
    }

    /**
     * At the tail, loads the following record file, whose first record is the successor.
     */
    private Record nextRecord() {
      Record next = current.next;
      if ((next == null) && (lastId != -1)) {
        return readRecordChain(lastId);
      }
      else {
        return next;
      }
    }
    
  }

  /**
   * Maps Ä and ä to A, Ü to U, ü to u and ß to s, while Ö and ö map to themselves; other
   * characters are copied unchanged.
   */
  private static String normalizeUmlauts(final String k) {
    StringBuffer ret = new StringBuffer();
    for (int i = 0, n = k.length(); i < n; ++i) {
      switch (k.charAt(i)) {
        case 196: ret.append('A'); break;
        case 214: ret.append('\u00D6'); break;
        case 220: ret.append('U'); break;
        case 223: ret.append('s'); break;
        case 228: ret.append('A'); break;
        case 246: ret.append('\u00f6'); break;
        case 252: ret.append('u'); break;
        default:  ret.append(k.charAt(i));
      }
    }
    return ret.toString();
  }
  
  public PlaceSet enumerate(String key) {
    key = normalizeUmlauts(key);
    PlaceSet result = emptyEnumerator(key);
    if (key == null) {
      throw new NullPointerException();
    }
    else {
      key = key.trim();
      // Offset 0 is the root index file, which pathFor turns into /0.bin.
      int offset = 0;
      if ((offset = findRecord(key, offset)) != -1) {
        Record chain = readRecordChain(offset);
        result = new Enumerator(chain, key);
      }
    }
    return result;
  }
  
  private PlaceSet emptyEnumerator(String key) {
    return new Enumerator(null, key);
  }
  
  /**
   * On a read failure the exception is printed, and firstId and recordCount keep their previous
   * values.
   */
  private void readHeader(ConnectionStream din) {
    try {
      firstId = din.readInt();
      recordCount = din.readInt();
    }
    catch (IOException e) {
			e.printStackTrace();
    }
  }

  /**
   * Record file layout: previous-file offset, record count, the records in order, then the
   * next-file offset; any read failure becomes a RuntimeException.
   */
  private Record readRecordChain(int aOffset) {
   clearChain();
   ConnectionStream din = openFile2(aOffset);
   readHeader(din);
   // Counts records read so far, so it is already 1 after the first readRecord.
   int index = 1;
   try {
      Record chain = readRecord(din);
      head = chain;
      Record lastRecord = chain;
      Record rec;
      // a chain of a single record: its next-chain id follows it
      if (index >= recordCount) {
        lastId = din.readInt();
        return chain;
      }
      while ((rec = readRecord(din)) != null) {
        ++index;
        lastRecord.next = rec;
        rec.prev = lastRecord;
        if (index >= recordCount) {
          lastId = din.readInt();
          break;
        }
        lastRecord = rec;
      }
      return chain;
    }
    catch (Throwable e) {
      Logger.logErrorWithCause("FREI.readAllRecords() rec[" + index + "]", e);
      throw new RuntimeException("error during read from din");
    }
    finally {
      if (din != null) {
        try {
          din.close();
        }
        catch (Exception e) {
          Logger.logErrorWithCause("FREI.readAllRecords() rec[" + index + "]", e);
        }
      }
    }
  }
  
  // unlinks the previously loaded chain
  private void clearChain() {
    // Each step clears the link from r forward and from its successor back, so the loop ends at
    // the last record.
    for (Record r = head, next ; r != null && (next = r.next) != null ; r = next) {
    	r.next = null;
    	next.prev = null;
    }
  }

  /**
   * Reads a UTF key, an int length, then that many data bytes.
   */
  private Record readRecord(ConnectionStream din) {
    if (din != null) {
      try {
        String pk = din.readUTF();
        byte[] data = new byte[ din.readInt() ];
        new java.io.DataInputStream(din).readFully(data);
        if (cipher != null) {
          // Rewound before each record, so every record is decrypted from the cipher's starting
          // position rather than continuing from the previous record.
          cipher.rewind();
          cipher.decrypt(data, 0, data.length);
        }
        return new Record(pk, data);
      }
      catch (Throwable e) {
        Logger.logErrorWithCause("FREI.readRecord()", e);
        throw new RuntimeException("error during read from din " + e);
      }
    }
    else {
      // Null only when the file could not be opened.
      return null;
    }
  }


  /**
   * An index file holds a header int, an entry count, count pairs of key and child offset, and a
   * trailing offset for keys past the last entry; returns a record file offset, or -1 if a file is
   * missing or unreadable.
   */
  private int findRecord(final String aKey, int aOffset) {
    ConnectionStream din;
    int index, count;
    String currentKey;
    int offsetCorrect = 0;

    din = openFile2(aOffset);
    if (din == null) return -1;

    try {
      // the first header value is not needed here
      din.readInt();
      count = din.readInt();
      for (index = 0; index < count; ++index) {
        currentKey = din.readUTF();
        offsetCorrect = din.readInt();
        // Stops at the first entry that starts with aKey or sorts after it; e.g. for K with
        // entries BAD and MUN, BAD compares below, so MUN's offset is taken.
        int nr = KeyCompare.compareIgnoreCase(currentKey, aKey);
        if (nr >= 0) break;
      }
      // No entry was at or past the key, so the trailing offset after the entries is used.
      if (index == count) {
        offsetCorrect = din.readInt();
      }
      din.close();

      if (RecordPath.hasSubdirectory(offsetCorrect)) {
        // an offset with a subdirectory part points at a record file
        return offsetCorrect;
      }
      else {
        // An offset without subdirectory bits names another index file, which is searched the same
        // way.
        offsetCorrect = findRecord(aKey, offsetCorrect);
      }
    }
    catch (Throwable e) {
      Logger.logError("FREI.readRecord()");
      offsetCorrect = -1;
      try {
        din.close();
      }
      catch (Exception ex) {
      }
    }
    return offsetCorrect;
  }


  /**
   *	read properties file
   */

  private void loadProperties() {
    ConnectionStream din = null;
    String propFile = null;
    try {
    	// If X.bin is missing or unreadable, properties stay empty and only an error is logged.
    	propFile = StringUtil.joinPath(storeName, "X.bin");
      din = PackLoader.open(propFile, null, storeType | 8);
      if (din != null) {
        properties.load(din);
      }
      else {
        Logger.logError("0Property file not found \"" + propFile + "\"!");
      }
    }
    catch (Exception e) {
    	Logger.logError("1Property file not found \"" + propFile + "\"!");
    }
		finally {
			if (din != null) {
				try {
					din.close();
				}
				catch (Exception e) {
				}
			}
		}
  }

  private ConnectionStream openFile2(int aOffset) {
    ConnectionStream din = null;
    try {
    	String aInFile = RecordPath.pathFor(aOffset);
      // The leading slash from pathFor is kept only for pack files.
      if ((storeType != 2) && aInFile.startsWith("/")) {
        aInFile = aInFile.substring(1);
      }
      din = PackLoader.open(storeName + aInFile, null, storeType | 8);
    }
		catch (Exception e) {
			Logger.logErrorWithCause("openFile()", e);
		}
    // Null on any failure, which findRecord treats as not found.
    return din;
  }

}
