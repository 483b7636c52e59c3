/*
 * Holds the fixed header of a PK2 archive and exposes it as a content source. parseHeader reads
 * the fields from a binary stream, writeTo emits them in the same order, and byteSize measures
 * that encoding so a reader knows where the header ends. The layout is a 64-byte creator, a
 * 16-byte version and three longs (block size, depth, file size). Three int-length-prefixed byte
 * blocks follow, for title, format and extra data.
 */
package shared.onyx.m.pack;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.file.ContentSource;

public class PkHeader implements ContentSource {
	public byte[] version;
	public byte[] creator;

	public long blockSize;
	public long fileSize;
	public long depth;

	public int extraLength;
	public byte[] extraBytes;

	public int titleLength;
	public byte[] title;

	public int formatLength;
	public byte[] format;

	public PkHeader() {
		this("ape@map");
	}
	
	/**
	 * The creator is copied into a zero-filled 64-byte field using the platform charset and is cut
	 * off past 64 bytes.
	 */
	public PkHeader(String creator) {
		byte[] creatorBytes = creator.getBytes();

		this.creator = new byte[64];
		int length = creatorBytes.length<=64 ? creatorBytes.length : 64;
		System.arraycopy(creatorBytes, 0, this.creator, 0, length);
	}
	
	@Override
	public String getName() {
		// The title is decoded as UTF-8 and escaped newlines are restored; if decoding throws, the
		// trace is printed and whatever was decoded, possibly null, is returned.
		if(title!=null) {
			String name=null;
			try {
				name = new String(title, "UTF-8");
				return GeoUtils.unescapeNewlines(name);
			} catch (Exception e) {
				e.printStackTrace();
				return name;
			}
		}
		return "";

	}

	@Override
	public byte[] getData() {
		return extraBytes;
	}

	@Override
	public long getSize() {
		return this.fileSize;
	}

	@Override
	public long getModified() {
		return this.depth;
	}

	@Override
	public String getType() {
		// The format bytes are decoded with the platform charset; an absent format yields the
		// empty string.
		if(format!=null) {
			String format=null;
			try {
				format = new String(this.format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return format;
		}
		return "";
	}

	@Override
	public boolean readFrom(InputStream in) {
		return parseHeader(new DataInputStream(in));
	}

	/**
	 * Returns false when the signature or a sanity limit fails, leaving the stream partly
	 * consumed; I/O errors escape unchecked through SneakyThrows.
	 */
	@SneakyThrows
	public boolean parseHeader(DataInput dis) {
		// This branch runs only on the first parse of a newly built header, while version is still
		// unallocated; later parses reuse the version array and read the creator without checking
		// it.
		if(creator!=null && version==null) {
			byte[] b = new byte[64];
			version = new byte[16];

			dis.readFully(b);
			// the leading bytes must match the creator signature
			for(int i=0; i<("ape@map".length()); i++) {
				if(b[i]!=creator[i]) {
					return false;
				}
			}
			// The 64 bytes from the stream replace the padded creator set by the constructor.
			creator=b;
		} else {
			creator = new byte[64];
			dis.readFully(creator);
		}
		
		dis.readFully(version);

		blockSize = dis.readLong();
		depth = dis.readLong();
		fileSize = dis.readLong();

		// Depth must lie in 0..16 and the file size must be at most 10^11 before any
		// variable-length block is read.
		if(depth>16 || depth<0 || fileSize>100000000000L) return false;

		titleLength = dis.readInt();
		// A zero or negative length leaves the field null and consumes nothing.
		if(titleLength>0) {
			title = readBytes(dis, titleLength);
		}

		formatLength = dis.readInt();
		if(formatLength>0) {
			format = readBytes(dis, formatLength);
		}
		
		extraLength = dis.readInt();
		if(extraLength>0) {
			extraBytes = readBytes(dis, extraLength);
		}
		
		return true;
	}

	/**
	 * Lengths up to 8192 fill one buffer. Larger ones are copied in 8192-byte chunks, so memory
	 * grows only with bytes actually present, and a length past the end of the stream fails with
	 * EOFException.
	 */
	private static byte[] readBytes(DataInput dis, int length) throws IOException {
		byte[] buffer = new byte[Math.min(length, 8192)];
		if (buffer.length == length) {
			dis.readFully(buffer);
			return buffer;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, buffer.length);
			dis.readFully(buffer, 0, n);
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@SneakyThrows
	public void writeTo(DataOutput out) {
		// The order must mirror parseHeader; creator and version are written whole, so their array
		// lengths fix the size of the fixed part.
		out.write(this.creator);
		out.write(this.version);
		out.writeLong(this.blockSize);
		out.writeLong(this.depth);
		out.writeLong(this.fileSize);

		out.writeInt(titleLength);
		if(titleLength>0) out.write(title);

		out.writeInt(formatLength);
		if(formatLength>0) out.write(format);
		
		out.writeInt(extraLength);
		if(extraLength>0) out.write(extraBytes);
	}
	
	/**
	 * Measures by encoding into memory: 64+16+24+12 = 116 fixed bytes plus the block lengths, so a
	 * 5-byte title and a 3-byte format give 124.
	 */
	public int byteSize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeTo(dos);
		return baos.size();
	}

	@Override
	public String toString() {
		return new String(this.version)+","+new String(this.creator)+","+this.blockSize+","+this.depth+","+this.fileSize;
	}
}
