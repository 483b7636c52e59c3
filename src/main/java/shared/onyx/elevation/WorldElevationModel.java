/*
 * Answers elevation queries from tiles of 501 by 501 two-byte samples, each tile spanning 500 arc
 * seconds. A coordinate becomes a colatitude and a 0–360 longitude, and then tile numbers and
 * arc-second sample positions. buildTilePath turns the tile numbers into a path, preferring a name
 * from tileNames whose numeric range covers them. readTileData gunzips the stream from PackLoader
 * into a buffer. One tile is cached in data, and requestTile feeds the inherited loader queue.
 */
package shared.onyx.elevation;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import shared.onyx.file.ConnectionStream;
import shared.onyx.file.FileTask;
import shared.onyx.file.PackLoader;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;

public class WorldElevationModel extends ElevationLoader implements ElevationModel {
	private byte[] data;
	private int cachedX;
	private int cachedY;
	private String dataPath;
	private String basePath;
	private String activeSubdir;
	private DynamicArray<ElevationTileListener> listeners;
	private boolean caching = true;
	/**
	 * Names gathered from the cache directory in init; findTileName scans them in order and the
	 * first covering range wins.
	 */
	private DynamicArray<String> tileNames = new DynamicArray();
	/**
	 * Bit 0x10 enables fetching, as isFetchEnabled tests, while the value 2 makes setFlags ignore
	 * changes; the whole value goes to PackLoader.open for paths without ".pk".
	 */
	private int flags = 16;

	public int getElevation(Coordinate c) {
		return getElevationInterpolated(c, isFetchEnabled());
	}

	/**
	 * Returns tile numbers, not sample positions: longitude 350 gives 350 / (500/3600) = 2520.
	 */
	public int[] getPixelIndex(Coordinate c) {
		double lon = normalizeLongitude(c.getLongitude());
		double lat = toColatitude(c.getLatitude());

		return new int[] { (int) (lon / 0.1388888888888889),
				(int) (lat / 0.1388888888888889) };
	}

	/**
	 * Reads into a fresh buffer that is then discarded, so the cached tile is not replaced.
	 */
	public void loadTile(int tx, int ty) {
		readTileData(buildTilePath(basePath, tx, ty, true, true),
				(byte[]) null);
	}

	/**
	 * Returns the nearest sample as rounded by readElevation, not a blend of neighbours, or -1
	 * when the tile can't be read.
	 */
	public int getElevationInterpolated(Coordinate c, boolean fetch) {
		double lon = normalizeLongitude(c.getLongitude());
		double lat = toColatitude(c.getLatitude());
		// a tile spans 500 arc seconds, one sample is one arc second
		int tx = (int) (lon / 0.1388888888888889);
		int ty = (int) (lat / 0.1388888888888889);
		// These are absolute arc-second positions that readElevation reduces modulo 500; latitude
		// 47.3 gives colatitude 42.7, which is 153720 arc seconds, tile row 307 and in-tile row
		// 220.
		double tileLon = lon / 0.0002777777777777778;
		double tileLat = lat / 0.0002777777777777778;

		// The fetch flag is switched only for this read and restored afterwards, and setFlags
		// leaves a flags value of 2 untouched.
		boolean prev = isFetchEnabled();
		if (prev != fetch) {
			setFlags(fetch);
		}
		// Re-reads when the tile differs or the last read gave null; cachedX and cachedY are
		// updated even then, so a failed tile is retried on each call.
		if ((this.data == null) || (this.cachedX != tx) || (this.cachedY != ty)) {
			// 501 × 501 samples of two bytes each give 502002 bytes.
			this.data = readTileData(buildTilePath(basePath, tx, ty, true, true),
					new byte[502002]);
			this.cachedX = tx;
			this.cachedY = ty;
		}
		if (prev != fetch) {
			setFlags(prev);
		}
		if (this.data != null) {
			return readElevation(this.data, tileLon, tileLat, 501);
		}
		return -1;
	}

	public int[] toPixelIndex(Coordinate c) {
		double lon = normalizeLongitude(c.getLongitude());
		double lat = toColatitude(c.getLatitude());

		return new int[] { (int) (lon / 0.1388888888888889),
				(int) (lat / 0.1388888888888889) };
	}

	/**
	 * Turns tile numbers back into the tile's corner: py 307 gives colatitude 42.638…, which is
	 * latitude 47.361…, and px 2520 gives 350, wrapped to -10.
	 */
	public Coordinate toGeoPoint(int px, int py) {
		double lat = py * 0.1388888888888889;
		Double.isNaN(lat);
		double lonIndex = px * 0.1388888888888889;
		Double.isNaN(lonIndex);

		return new Coordinate(toRowAngle(lat), wrapLongitude(lonIndex), 0.0F);
	}

	/**
	 * Returns {elevation, range}: the elevation is bilinear over the four samples around the
	 * point, and the range is the largest minus the smallest of them; returns null when the tile
	 * can't be read.
	 */
	public int[] getElevationAndSlope(Coordinate c) {
		double lon = normalizeLongitude(c.getLongitude());
		double lat = toColatitude(c.getLatitude());
		int tx = (int) (lon / 0.1388888888888889);
		int ty = (int) (lat / 0.1388888888888889);

		double tileLon = lon / 0.0002777777777777778;
		double tileLat = lat / 0.0002777777777777778;

		this.dataPath += "WorldElevationModel30";
		if ((this.data == null) || (this.cachedX != tx) || (this.cachedY != ty)) {
			this.data = readTileData(buildTilePath(basePath, tx, ty, true, true),
					new byte[502002]);
			this.cachedX = tx;
			this.cachedY = ty;
		}
		if (this.data != null) {
			// A fraction of 0.25 gives ixDiff 0.25 and ixAlt 0.75, so the lower-column samples
			// weigh three times as much as the upper ones.
			int ixFloor = (int) tileLon;
			int iyFloor = (int) tileLat;
			double ixDiff = tileLon - ixFloor;
			double iyDiff = tileLat - iyFloor;
			double ixAlt = 1.0D - ixDiff;
			double iyAlt = 1.0D - iyDiff;

			int e00 = readElevation(this.data, ixFloor, iyFloor, 501);

			int ixCeil = ixFloor + 1;
			int iyCeil = iyFloor + 1;

			int e10;
			int e01;
			int e11;
			boolean crossTile = (tx == ixCeil / 500) || (ty == iyCeil / 500);
			boolean edgePixel = (ixCeil % 500 == 0) || (iyCeil % 500 == 0);
			// Neighbours are read only when neither ceiling index is a multiple of 500 and the
			// crossTile test holds; otherwise all four corners copy e00, which gives e00 as the
			// elevation and a range of 0.
			if ((!edgePixel) && (crossTile)) {
				e10 = readElevation(this.data, ixCeil, iyFloor, 501);
				e01 = readElevation(this.data, ixFloor, iyCeil, 501);
				e11 = readElevation(this.data, ixCeil, iyCeil, 501);
			} else {
				e10 = e11 = e01 = e00;
			}
			double w00 = e00;
			Double.isNaN(w00);
			double w10 = e10;
			Double.isNaN(w10);
			double w01 = e01;
			Double.isNaN(w01);
			double w11 = e11;
			Double.isNaN(w11);

			int[] minMax = minAndMax(new int[] { e00, e10, e01, e11 });

			// The cast truncates toward zero, so 123.9 becomes 123.
			return new int[] { (int) ((w00 * ixAlt + w10 * ixDiff)
					* iyAlt + (w01 * ixAlt + w11 * ixDiff) * iyDiff),
					minMax[1] - minMax[0] };
		}
		return null;
	}

	/**
	 * Lists of zero or one point are left as they are, and an exception ends the loop with the
	 * later points unchanged.
	 */
	public void fillElevations(DynamicArray<Coordinate> points) {
		try {
			if ((points != null) && (points.size() > 1)) {
				float alt;
				for (Coordinate p : points) {
					alt = p.getAltitude();
					int[] elevSlope = getElevationAndSlope(p);
					// A point whose tile can't be read keeps its altitude; the others go on.
					if (elevSlope == null) {
						continue;
					}
					int elevation = elevSlope[0];
					int slope = elevSlope[1];
					// An altitude of 0 or below is replaced here; a positive one is replaced only
					// where the four-sample range is below 40.
					if ((alt <= 0.0F) || (slope < 40)) {
						p.setAltitude(elevation);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return getClass().getName();
	}

	/**
	 * storeUrl becomes dataPath, and basePath is that path joined with "WorldElevationModel30";
	 * without a cacheDir, tileNames stays empty and every path is built under basePath.
	 */
	public void init(String storeUrl, String cacheDir) {
		this.dataPath = storeUrl;
		this.basePath = FileTask.joinPath(this.dataPath,
				"WorldElevationModel30");

		if (cacheDir != null) {
			try {
				FileTask.collectFilesFiltered(cacheDir, this.tileNames, ".pk",
						".tmp");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String tilePath(int tx, int ty) {
		return buildTilePath(this.basePath, tx, ty, true, true);
	}

	/**
	 * true sets 16 and false sets 0, each replacing the whole value.
	 */
	public void setFlags(boolean b) {
		if (2 == this.flags) {
			return;
		}
		if (b) {
			this.flags = 16;
		} else {
			this.flags = 0;
		}
	}

	public boolean isFetchEnabled() {
		return (this.flags & 0x10) != 0;
	}

	/**
	 * The list is created on the first add, and duplicates are ignored.
	 */
	public void addListener(ElevationTileListener l) {
		if (this.listeners == null) {
			this.listeners = new DynamicArray();
		}
		if (!this.listeners.contains(l)) {
			this.listeners.append(l);
		}
	}

	public void removeListener(ElevationTileListener l) {
		if (this.listeners != null) {
			this.listeners.removeValue(l);
		}
	}

	/**
	 * The path doubles as the tile key, so enqueue drops a repeat request while the first is still
	 * queued.
	 */
	public String requestTile(int tx, int ty) {
		String path = buildTilePath(this.basePath, tx, ty, true, true);
		enqueue(new ElevationTile(tx, ty, path));
		return path;
	}

	public byte[] readBytes(String path) {
		return readTileData(path, (byte[]) null);
	}

	/**
	 * Samples are little-endian: the low byte is masked unsigned while the high byte keeps its
	 * sign, so x 1234.6 gives column 235, and row 220, column 235 starts at byte (220 × 501 + 235)
	 * × 2 = 220910.
	 */
	private int readElevation(byte[] tileData, double x, double y, int tileWidth) {
		int px = (int) (x % 500.0D + 0.5D);
		int py = (int) (y % 500.0D + 0.5D);

		int pixelIndex = (py * tileWidth + px) * 2;
		int elevation = -1;
		int attempt = 0;
		// invalid samples are skipped by trying up to three following ones
		while (((elevation < 0) || (elevation > 10000)) && (attempt++ <= 3)) {
			int low = tileData[pixelIndex] & 0xFF;
			int high = tileData[(pixelIndex + 1)] << 8;
			elevation = high | low;
			pixelIndex += 2;
		}
		return elevation;
	}

	/**
	 * Tokens are split on '_' and '.', and non-numeric ones are skipped; four numbers x0, y0, x1,
	 * y1 match when tx lies in x0..x1 and ty in y0..y1, and a fifth number is dropped by the
	 * caught index error.
	 */
	private String findTileName(String basePath, int tx, int ty) {
		int[] coords = new int[4];

		for (String tileName : this.tileNames) {
			StringTokenizer st = new StringTokenizer(tileName, "_.");
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				try {
					coords[i] = Integer.parseInt(token.trim());
					i++;
				} catch (Exception ignored) {
				}
			}
			if ((i == 4) && (tx >= coords[0]) && (tx <= coords[2])
					&& (ty >= coords[1]) && (ty <= coords[3])) {
				return tileName;
			}
		}
		return null;
	}

	/**
	 * A matching name replaces baseUrl as the root; tile 2520/307 without a match gives
	 * base/25_3/126_15/elevation_2520_307.npg, and with search false the previous activeSubdir is
	 * reused.
	 */
	private String buildTilePath(String baseUrl, int tx, int ty,
			boolean packed, boolean search) {
		StringBuffer path = new StringBuffer();

		if (search) {
			this.activeSubdir = findTileName(baseUrl, tx, ty);
			if (this.activeSubdir != null) {
				path.append(this.activeSubdir).append("/");
			}
		}
		if (this.activeSubdir == null) {
			path.append(baseUrl);
			if (!baseUrl.endsWith("/")) {
				path.append("/");
			}
		}
		path.append(tx / 100 + "_" + ty / 100).append("/");
		path.append(tx / 20 + "_" + ty / 20).append("/");

		path.append(tileFileName(tx, ty, packed));
		return path.toString();
	}

	private String tileFileName(int tx, int ty, boolean packed) {
		StringBuffer name = new StringBuffer();

		name.append("elevation_");
		name.append(tx).append("_").append(ty);
		if (packed) {
			name.append(".npg");
		}
		return name.toString();
	}

	/**
	 * Latitude 90 maps to 0 and -90 to 180, so rows count southward from the north pole.
	 */
	private double toColatitude(double v) {
		return 90.0D - v;
	}

	/**
	 * -10 becomes 350, while values of 0 and above pass unchanged.
	 */
	private double normalizeLongitude(double v) {
		return v >= 0.0D ? v : v + 360.0D;
	}

	private double toRowAngle(double angle) {
		return toColatitude(angle);
	}

	/**
	 * 350 becomes -10, while values below 180 pass unchanged.
	 */
	private double wrapLongitude(double v) {
		return v < 180.0D ? v : -(360.0D - v);
	}

	/**
	 * Paths containing ".pk" are opened with 2 as the last argument, and all others with the
	 * current flags; a null stream yields null.
	 */
	private byte[] readTileData(String path, byte[] tileBuffer) {
		ConnectionStream datastream = null;
		try {
			if (tileBuffer == null) {
				tileBuffer = new byte[502002];
			}
			if (path.indexOf(".pk") != -1) {
				datastream = PackLoader.open(path, null, 2);
			} else {
				datastream = PackLoader.open(path, null, this.flags);
			}
			if (datastream != null) {
				if (tileBuffer != null) {
					int offset = 0;
					InputStream in = new GZIPInputStream(datastream);
					int remaining = tileBuffer.length;
					// GZIP reads may return fewer bytes than asked, so reading repeats until the
					// buffer is full or the stream ends; a short stream still returns the buffer
					// with its tail untouched.
					while (offset < remaining) {
						int n = in.read(tileBuffer, offset,
								remaining - offset);
						if (n < 0) {
							break;
						}
						offset += n;
					}
					return tileBuffer;
				}
				datastream.close();
			}
		} catch (Throwable t) {
			// Failures, checked ones included, propagate unchanged instead of returning null.
			throw sneakyThrow(t);
		} finally {
			// Closes the stream on every path, including the early return of the buffer.
			if (datastream != null) {
				try {
					datastream.close();
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Starts from ±1000000, so an empty array gives {1000000, -1000000}.
	 */
	private int[] minAndMax(int[] values) {
		int min = 1000000;
		int max = -1000000;

		for (int i = 0; i < values.length; i++) {
			if (values[i] < min) {
				min = values[i];
			}
			if (values[i] > max) {
				max = values[i];
			}
		}
		return new int[] { min, max };
	}

	/**
	 * Called from processQueue; listeners run in registration order.
	 */
	public void notifyTileLoaded(ElevationTile tile) {
		for (ElevationTileListener l : this.listeners) {
			l.onTileLoaded(tile);
		}
	}

	/**
	 * Clears the pending queue, and true also sets HttpFetcher.cancelled.
	 */
	public void setStopped(boolean b) {
		stop(b);
	}
}
