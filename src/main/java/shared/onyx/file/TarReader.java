package shared.onyx.file;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data stored in the tar format.
 *  Scans the header blocks which contain meta information such as filename and size
 *  and provides the contained entries via onEntry().
 */
public abstract class TarReader {

	public static class ArchiveEnd extends Exception {
		public String name = null;
		public ArchiveEnd(String last) {
			super("Reading Tar finished \"" + last + "\"!");
			name = last;
		}
	}

	private DataInputStream input;
	private byte[] header = new byte[512];
	private String entryName;
	private long entrySize;


	/**
	 * Reads entries until a header with an empty name. A read failure after at least one entry ends with
	 * ArchiveEnd naming the last entry. A failure before any entry rethrows the IOException.
	 */
	public void readArchive(InputStream in) throws Exception {
		String last = null;
		if (in instanceof DataInputStream) {
			input = (DataInputStream)in;
		} else {
			input = new DataInputStream(in);
		}
		while (true) {
			try {
				readHeader();
			} catch (IOException ioe) {
				if (last != null) {
					throw new ArchiveEnd(last);
				} else {
					throw ioe;
				}
			}
			// The all-zero end block (empty name, size 0) ends reading. A directory (name ending in
			// '/') or another entry of size 0 that is no regular file (type flag '0' or NUL) is
			// passed over; an empty file is reported.
			if (entrySize == 0 && entryName.length() == 0) break;
			if (entrySize == 0 && (entryName.endsWith("/") || header[156] != '0' && header[156] != 0)) continue;
			processEntry();
			last = entryName;
		}
	}

	private void processEntry() throws IOException {
		// onEntry must consume exactly size bytes, because the padding skip below assumes the
		// stream sits at the end of the entry data.
		onEntry(input, entryName, entrySize);
        // Data is padded to 512-byte blocks. Example: size 700 leaves 188, so padding is 324. A
        // multiple of 512 gives 512, which is not skipped.
        int padding = 512 - (int)(entrySize % 512);
        if (padding<512) input.skip(padding);
	}

	/**
	 * extract encoded file header information (filename and filesize) from the next tar block
	 */
	private void readHeader() throws Exception {
		input.readFully(header, 0, header.length);
		entryName = parseName(header);
		entrySize = parseSize(header);
	}

	/**
	 * extract filename from tar block
	 *
	 * @param name_block header block from which to extract the file system node name
	 * @return decoded file system node name
	 */
	private static String parseName(byte[] name_block) throws Exception {
		String result = null;
		int file_name_length = 100;

		// The name is the first 100 bytes and needs a NUL inside them. A name filling all 100
		// bytes fails.
		int name_length = indexOfByte(name_block, 0, file_name_length, 0);

		if (name_length >= 0) {
			result = new String(name_block, 0, name_length);
		} else {
			for (int i = 0; i < name_block.length; i++) {
				System.out.print(" " + ((char) name_block[i]));
				if (i % 30 == 0)
					System.out.println("");
			}

			throw new Exception("tarHeaderExtractFilename failed! 0x0 termination byte not found!");
		}

		return result;
	}

	/**
	 * extract filesize (in bytes) from tar block
	 *
	 * @param size_block header block from which to extract the file system node size
	 * @return decoded file system node size in bytes
	 */
	private static long parseSize(byte[] size_block) throws Exception {
		int file_size_start = 124;
		int file_size_length = 12;

		long result = 0;

		// indexOfByte returns an absolute index, so the string length is end minus start.
		int file_size_end = indexOfByte(size_block, file_size_start, file_size_length, 0);

		if (file_size_end >= 0) {
			String string_size = new String(size_block, file_size_start, file_size_end - file_size_start);

			long multiplier = 1l;

			// The size is octal ASCII up to the NUL. Example: "0000001274" gives 1*512+2*64+7*8+4
			// = 700.
			for (int i = string_size.length() - 1; i >= 0; --i) {
				int size = string_size.charAt(i) - 0x30;

				result += size * multiplier;

				multiplier *= 8l;
			}
		} else {
			throw new Exception("tarHeaderExtractFileSize failed! 0x0 termination byte not found!");
		}

		return result;
	}

	/**
	 * find byte value position inside a byte array
	 *
	 * @param array array to search
	 * @param start position to start the search from
	 * @param size number of bytes to search
	 * @param item_to_find item value to search for
	 * @return the desired item index or -1
	 */
	private static int indexOfByte(final byte[] array, int start, int size, int item_to_find) {
		int result = -1;

		for (int i = start; i < (start + size); ++i) {
			if (array[i] == item_to_find) {
				result = i;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Triggered for every file found in the tar stream.
	 *
	 * @param stream positioned at the entry data
	 * @param name of the entry
	 * @param size of the entry in bytes
	 */
	protected abstract void onEntry(DataInputStream stream, String name, long size);

}
