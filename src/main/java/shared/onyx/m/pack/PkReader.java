/*
 * Finds one file inside a PK1 or PK2 pack archive and hands a ConnectionStream positioned at its
 * bytes. readFile gets a reader from a shared cache and calls locateFile. locateFile opens the
 * part files lazily, loads a top-level index of folder hashes, caches up to 16 folder tables and
 * then resolves the file by the hash of its lowercased name. PK2 archives start with a PkHeader
 * and are split into parts of blockSize bytes, so each offset maps to a part and an offset within
 * it; PK1 uses one stream and 32-bit index entries. The position, index and streams are shared
 * state that every lookup rewrites.
 */
package shared.onyx.m.pack;

import java.io.DataInput;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;

import lombok.SneakyThrows;
import onyx.resource.Resources;
import shared.onyx.util.Mapper;
import shared.onyx.util.ObjectList;
import shared.onyx.util.Refreshable;
import shared.onyx.file.ReaderCache;
import shared.onyx.file.ConnectionStream;
import shared.onyx.file.AdvanceListener;
import shared.onyx.file.RewindableDataStream;
import shared.onyx.m.pack.ArchivePath.ArchiveType;
import shared.onyx.logging.Log2;

public final class PkReader implements Refreshable, ConnectionStream.Monitor {

	/**
	 * The cache builds readers on demand, passing whether the path is PK2.
	 */
	private static final ReaderCache<PkReader> cache = new ReaderCache<PkReader>(new Mapper<ArchivePath, PkReader>() {
		@Override
        public PkReader map(ArchivePath path) { return new PkReader(path.getType() == ArchiveType.PK2); }});

	private boolean pk2;

	private PkHeader header;
	private ArchivePath path;

	private DataInput[] inputs;
	private boolean open;
	private long blockSize;

	private int nextSlot;
	/**
	 * Round-robin cache of folder tables; each row holds the folder hash followed by (file hash,
	 * offset, size) triples.
	 */
	private int [][] slots = new int[16][1];
	/**
	 * The folder index as (hash, table offset) pairs, null until loaded.
	 */
	private long[] index = null;

	private long position=0;
	/**
	 * Offset just past the index, which is the base for PK1 file offsets.
	 */
	private long dataStart;

	protected PkReader(boolean pk) {
		super();
		this.pk2 = pk;
	}

	public static boolean isPkArchive(ArchivePath path) {
		if (path.getType() == ArchiveType.PK2) return true;
		if (path.getType() == ArchiveType.PK1) return true;
		return false;
	}

	/**
	 * A null base returns the stream untouched. Otherwise the stream is acquired with this reader
	 * as monitor before locateFile moves the position to the file data. The stream then reads from
	 * the part holding that position, and a missing file gives length -1. Failures are logged and
	 * rethrown.
	 */
	public static ConnectionStream readFile(ArchivePath path, boolean preserve, ConnectionStream stream) {
		try {
			boolean pk2 = true;
			if (!(path.getType() == ArchiveType.PK2)) {
				pk2 = false;
			}
			if (stream == null) stream = new ConnectionStream();

			if (path.getBase() != null) {
				PkReader pkReader = cache.get(path);
				stream.monitor = pkReader;
				stream.acquire(preserve);

				int length = pkReader.locateFile(path);
				// The header is only ever assigned for PK2 readers, so PK1 streams get a null
				// callback.
				stream.callback = pkReader.header;

				stream.length = length;
				stream.setSource((InputStream) pkReader.inputs[pkReader.blockIndex(pkReader.position)], length);
			}
			return stream;
		} catch(Exception ex) {
			Log2.error("getFile '" + path + "' failed '" + ex.getMessage() + "'",ex);
			throw ex;
		}
	}

	public static void clearCache() {
		cache.closeAll();
	}

	/**
	 * Closes every part stream under the reader's lock, clears the busy flag, wakes one waiter and
	 * drops the index so the next lookup reopens and rereads. The parsed header is kept, so a
	 * reopen only skips over it.
	 */
	@Override
	public void refresh() {
		position = 0;
		if (this.inputs != null) {
			try {
				cache.remove(path.getBase());
				index = null;
				synchronized(this) {
					for (DataInput input : inputs) {
						if (input != null) ((InputStream)input).close();
					}
					setBusy(false);
					this.notify();
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
			inputs = null;
		}
	}

	@Override
	public boolean isBusy() {
		return this.open;
	}

	@Override
	public void setBusy(boolean value) {
		this.open = value;
	}

	@Override
	public void finalize() {
		refresh();
	}
	
	/**
	 * Returns the file size and leaves the stream of the file's part seeked to its first byte, or
	 * returns -1 when anything is missing or out of range. A different archive base first closes
	 * the current streams.
	 */
	@SneakyThrows
	private int locateFile(ArchivePath path) {
		if (!path.isSamePath(this.path)) {
			refresh();
			resetIndex();
		}
		
		this.path = path;
		try {
			String folderName = path.getFolder();
			String fileName = path.getFileName();
	
			// Both keys are String hash codes of lowercased names, so lookups ignore case; the
			// folder includes its extension prefix, such as ".pk2/tiles".
			int hashCode = folderName.toLowerCase().hashCode();
			int lowerCase = fileName.toLowerCase().hashCode();
	
			if (index == null) {
				if (openInputs() == false) return -1;
				
				int headerSize = 0;
				// On first load the header is parsed to get the block size; on a reopen it is
				// skipped by its encoded size.
				if (pk2) {
					if(header==null) {
						header = new PkHeader();
						if(header.parseHeader(inputs[0])==false) return -1;
						if(header.blockSize<=0) return -1;
						headerSize=header.byteSize();
						blockSize = header.blockSize;
					} else {
						headerSize=header.byteSize();
						if(inputs[0].skipBytes(headerSize) <=1) return -1;
					}
				}
	
				int count = inputs[0].readInt();
				if (count > 10000 || count<0) return -1;
	
				index = new long [count*2];
				for(int i=0; i<index.length; i++) {
					index[i] = (pk2 ? inputs[0].readLong():inputs[0].readInt());
				}
				// Data starts after the count int and the pairs: PK1 with 3 pairs gives 6*4+4 =
				// 28, and PK2 uses 8-byte entries and adds the header size.
				position = (pk2 ? (index.length * 8)+4 +headerSize : (index.length * 4)+4);
				dataStart=position;
				
			}
	
			int slotIndex = -1;
			for(int i=0; i<slots.length; i++) {
				if (slots[i][0]==hashCode) {
					slotIndex=i;
					break;
				}
			}
	
			// Index entries must be sorted ascending by folder hash; ptr lands on the hash, so
			// ptr+1 holds the table offset, which PK1 reads as unsigned 32-bit.
			int ptr = binarySearch(index, hashCode, 2, 0);
			if (ptr < 0) {
				return -1;
			}
	
			position = (pk2 ? index[ptr + 1] : index[ptr+1] & 0x00000000FFFFFFFFL);
	
			// An uncached folder table is read at position into the next slot in turn, replacing
			// what that slot held.
			if (slotIndex==-1) {
				try {
					if(position<=0) return -1;
					seekTo(position);
					int slotLen = inputs[blockIndex(position)].readInt();
					if (slotLen > 10000 || slotLen<0) return -1;
	
					slotIndex=nextSlot;
					nextSlot++;
					nextSlot %= 16;
					
					slots[slotIndex] = new int[slotLen*3+1];
					slots[slotIndex][0]=hashCode;
					for (int i=1; i<slots[slotIndex].length; i++) 
						slots[slotIndex][i] = inputs[blockIndex(position)].readInt();
	
				} catch (EOFException ex) {
					Log2.error("Possible invalid PK format! " + path);
					return -1;
				}
			}
			
			// Skips the count int and 3 ints per entry whether the table was read just now or came
			// from the cache: 2 entries give 7*4 = 28 bytes, which ends at the table's end.
			position += slots[slotIndex].length*4;
	
			// Searches the triples starting at element 1, past the stored folder hash; the entries
			// must be sorted by file hash.
			ptr = binarySearch(slots[slotIndex], lowerCase, 3, 1);
			if (ptr < 0) return -1;

			// PK2 offsets are relative to the end of the folder table and PK1 offsets to
			// dataStart, both unsigned 32-bit.
			long offset = pk2 ? ((slots[slotIndex][ptr + 1] & 0x00000000FFFFFFFFL) + position) : ((slots[slotIndex][ptr + 1] & 0x00000000FFFFFFFFL) + dataStart);
			int dataSize = slots[slotIndex][ptr + 2];
			
			position = offset;
			seekTo(offset);
			return dataSize;

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void resetIndex() {
		if (this.index != null) {
			this.index = null;
			this.slots = new int[16][1];
		}
	}

	private int blockIndex(long offset) {
		return (int) (pk2 ? (offset / blockSize) : 0);
	}

	/**
	 * With blockSize 1000, offset 2500 maps to part 2 (the third entry of listParts) at offset
	 * 500; PK1 always uses part 0 with the full offset.
	 */
	private void seekTo(long offset) {
		int blockID = (int) (pk2 ? offset / blockSize : 0);
		long blockOffset = (pk2 ? offset % blockSize : offset);

		seekInput(blockOffset, blockID);
	}
	
	/**
	 * Each input must implement AdvanceListener, which performs the seek to the offset within the
	 * part.
	 */
	private void seekInput(long position, int indexOf) {
		((AdvanceListener)inputs[indexOf]).onAdvance(position);
	}

	/**
	 * Closes any earlier streams first. A res:/ base is copied into memory when it reports between
	 * 1 and 999,999 available bytes. Other bases open one stream per entry of listParts, in order,
	 * so the part index matches blockIndex. On failure, opened streams are closed and false is
	 * returned.
	 */
	private boolean openInputs() {
		refresh();
		try {
			if (path.getBase().startsWith("res:/")) {
				InputStream inputStream = Resources.openResource(path.getBase());
				inputs = new DataInput[1];
				
				if (inputStream != null) try {
					int available = inputStream.available();
					if (available > 0 && available < 1000000) {
						
						byte[] bytes = new byte[available];
						int offset = 0;
						while (offset < bytes.length) {
							int read = inputStream.read(bytes, offset, bytes.length - offset);
							if (read < 0) break;
							offset += read;
						}
						
						inputs[0] = new RewindableDataStream(bytes);
						
					}
				} finally {
					inputStream.close();
				}
				return true;
			}
			
			ObjectList<String> paths = path.listParts();
			inputs = new DataInput[paths.size()];
			for (int i = 0; i < paths.size(); i++) {
				javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection)Connector.open(paths.get(i),4);
				inputs[i] = (DataInput)fc.openDataInputStream();
			}
			
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			if (inputs != null) {
				for (DataInput input : inputs) {
					try {
						if (input != null) ((InputStream)input).close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Strided search over an int[] or long[]: records are offset elements wide, and the key sits
	 * at position index in each. It returns the array position of the match, so a match in record
	 * 1 of a stride-2 array returns 2; otherwise it returns -(insertion record + 1).
	 */
	private static int binarySearch(Object list, int key, int offset, int index) {
		int[] ints = null;
		long[] longs = null;
		
		int low;
		int high;
		if (list instanceof int[]) {
			ints = (int[]) list;
			
			low = 0;
			high = (ints.length / offset) -1;
			
		} else {
			longs = (long[]) list;	
			
			low = 0;
			high = (longs.length / offset) -1;
		}

		while (low <= high) {
			int mid = (low + high) >>> 1;

			long midVal = ints != null ? ints[mid * offset + index] : longs[mid * offset + index];
			if (midVal < key) low = mid + 1;
			else if (midVal > key) high = mid - 1;
			
			else return mid * offset + index; // key found
		}
		return -(low + 1); // key not found.
	}
}
