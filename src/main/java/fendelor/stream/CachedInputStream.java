package fendelor.stream;

import shared.onyx.file.ConnectionStream;

/**
 * Tile stream of an encrypted map (encryption modes 1, 3 and 4), created with the map's content
 * key and the decoder of the loader. The content decryption is the product's own hidden data and
 * is not part of this code: the stream holds the key data and returns the stored bytes as they
 * are.
 */
public class CachedInputStream extends ConnectionStream {

	/**
	 * Key data of one encrypted map, shared by the tile streams of a loader.
	 */
	public static class Decoder {

		public final int mode;
		public final byte[] key;
		public final int keyId;
		public final int remoteNr;

		/**
		 * @param mode the map's encryption mode
		 * @param key the map's content key
		 * @param keyId id of the content key
		 * @param remoteNr number of the remote key, 0 when the mode uses none
		 */
		public Decoder(int mode, byte[] key, int keyId, int remoteNr) {
			this.mode = mode;
			this.key = key;
			this.keyId = keyId;
			this.remoteNr = remoteNr;
		}
	}

	public final Decoder decoder;
	public final Decoder keyInfo;

	public CachedInputStream(int mode, byte[] key, int keyId, int remoteNr, Decoder decoder) {
		this.keyInfo = new Decoder(mode, key, keyId, remoteNr);
		this.decoder = decoder;
	}
}
