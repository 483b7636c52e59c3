/*
 * A task screen that covers the box spanned by two corner coordinates. It lists each atlas layer,
 * plus the default elevation model, as a row with an estimated size. It then either deletes the
 * existing tiles of the selected rows or downloads the missing ones. The cancelable flag picks the
 * mode: cancelable deletes and non-cancelable downloads. The constructor and execute walk the
 * layers in the same reverse order, and the elevation row sits at index layerCount, right after
 * the layer rows.
 */
package app.map3;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.file.Downloader;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;

public class TileSizeInfo extends TaskScreen {

    private Coordinate[] corners;
    private MapItem[] tileEntries;

    public TileSizeInfo(Coordinate[] corners, MapAtlas atlas, boolean cancelable) {
        super(cancelable ? StringTable.iq : StringTable.is, cancelable);
        this.corners = corners;

        this.tileEntries = atlas.getMapReferences();

        // Layers are listed only when bit value 4 of the atlas flags is set. Otherwise only the
        // elevation row is allocated.
        int layerCount = ((atlas.flags & 4) == 0) ? 0 : this.tileEntries.length;

        this.allocateRows(layerCount + 1);

        for (int j = 0; j < layerCount; j++) {
            // Row j shows reference layerCount-j-1, so the last reference comes first. execute
            // uses the same mapping.
            this.addLevelItem(j, tileEntries[layerCount - j - 1], null);
        }

        ElevationModel m = ElevationModelRegistry.getDefault();
        if (m != null) {
            this.addLevelItem(layerCount, null, StringTable.bi);
        }
    }
    
    private void addLevelItem(int row, MapItem item, String forceTitle) {
        int[] infoPtr = new int[1];
        String title = forceTitle;
        String size;
        if (item == null) {
            size = "< 1.0MB";
        } else {
            if (forceTitle == null) {
                title = item.type;
            }
            size = formatSize(item.getRenderer(), infoPtr);
        }
        // This is a reference comparison: only the elevation row, created with that exact string,
        // passes false as addRow's sixth argument.
        if (forceTitle == StringTable.bi) {
            this.addRow(row, title + " (" + size + ")", null, infoPtr[0], true, false, null, null);
        } else {
            this.addRow(row, title + " (" + size + ")", null, infoPtr[0], true, true, null, null);
        }
    }

    private String formatSize(MapDescriptor map, int[] out) {
        int[] i1 = map.project(this.corners[0]);
        int[] i2 = map.project(this.corners[1]);

        float w = MathUtil.abs(i1[0] - i2[0]);
        float h = MathUtil.abs(i1[1] - i2[1]);

        int tilesize = map.getInfo().tiledWidth;
        int area = tilesize * tilesize;
        int avgbytes = area / 2;

        // The tile count comes from the pixel area, not from tile boundaries. Example: tiledWidth
        // 256 gives area 65536 and 32768 bytes per tile, so a 2560×2560 pixel box is 100 tiles,
        // about 3.28 MB, shown with one decimal.
        double rawCount = (Math.ceil(w * h / area));

        double totalMbytes = rawCount / 1E06 * avgbytes;

        if (out != null && out.length > 0) {
            // The tile count becomes the fourth argument of addRow.
            out[0] = (int) rawCount;
        }

        if (totalMbytes < 1) {
            return "< 1.0MB";
        } else {
            return "ca." + StringUtil.formatDecimal(totalMbytes, 1) + " MB";
        }
    }

    @Override
    public void execute() {

        // Only the levels listed are loaded: the rows before the elevation row.
        for (int i = 0; i < this.rowCount - 1; i++) {
            // Same reverse mapping as in the constructor. rowCount-1 leaves out the last row,
            // which is the elevation row.
            int mi = tileEntries.length - i - 1;
            MapDescriptor mm = this.tileEntries[mi].getRenderer();

            final MapDescriptor map = mm;

            final String path = StringUtil.ensureTrailingSlash(FileTask.getParentPath(map.getPath()));

            int[] i1 = map.project(this.corners[0]);
            int[] i2 = map.project(this.corners[1]);

            int tilesize = map.getInfo().tiledWidth;

            // Dividing pixel coordinates by the tile width gives tile indices. The primary name is
            // a path under the map's folder and the secondary name comes from tileAt.
            this.addTileRows(i, i1[0] / tilesize, i1[1] / tilesize, i2[0] / tilesize, i2[1] / tilesize, new TileNameSource() {
                @Override
                public String getPrimaryName(int x, int y) {
                    return map.getInfo().tileUrl(path, x, y);
                }

                @Override
                public String getSecondaryName(int x, int y) {
                    return map.getInfo().tileAt(x, y);
                }
            });
        }

        final ElevationModel m = ElevationModelRegistry.getDefault();
        if (m != null) {
            
            TileNameSource src = new TileNameSource() {
                @Override
                public String getPrimaryName(int x, int y) {
                    return m.tilePath(x, y);
                }
                
                @Override
                public String getSecondaryName(int x, int y) {
                    // NO secondary source
                    return null;
                }
            };

            // The elevation model's values go to addTileRows without any division by a tile size.
            int[] i1 = m.toPixelIndex(this.corners[0]);
            int[] i2 = m.toPixelIndex(this.corners[1]);
            
            int ix = i1[0];
            int iy = i1[1];
            int ax = i2[0];
            int ay = i2[1];
            
            this.addTileRows(this.rowCount - 1, ix, iy, ax, ay, src);
        }
    }
    
    private void addTileRows(int index, int ix, int iy, int ax, int ay, TileNameSource src) {

        // Reorders the bounds so that ix<=ax and iy<=ay, because the corners may arrive in either
        // order. Both bounds are inclusive.
        int minX = ix > ax ? ax : ix;
        ax = ix > ax ? ix : ax;
        ix = minX;
        int maxY = iy > ay ? iy : ay;
        iy = iy > ay ? ay : iy;
        ay = maxY;

        int count2 = 0;
        int count3 = 0;

        for (int ii = ix; ii <= ax; ii++) {
            for (int jj = iy; jj <= ay; jj++) {
                // break leaves only the inner loop, so each remaining column re-checks the
                // condition and stops at once.
                if (!this.labels[index].isSelected(0) || this.isCancelled()) {
                    break;
                }
                else {

                    this.gauges[index].setValue(++count2);
                    String primaryTilePath = src.getPrimaryName(ii, jj);
                    String secondaryTilePath = src.getSecondaryName(ii, jj);

                    // An existing tile is deleted in cancelable mode and counted in size in both
                    // modes. A missing tile is downloaded only in non-cancelable mode.
                    if (FileTask.existsNonNull(primaryTilePath)) {

                        if (this.cancelable) {
                            try {
                                FileTask.delete(primaryTilePath);
                            } catch (Exception ex) {
                                Logger.writeLine("MAP DELETE ERROR!!!");
                            }
                        }
                        this.size++;
                    } else if (!this.cancelable) /* ONLY DOWNLOAD WHEN NOT CANCELABLE */ {
                        this.total++;

                        try {
                            if (Downloader.getInstance().download(primaryTilePath, secondaryTilePath, -1, null) == null) {
                                // count3 counts failures since the last success, whether a null
                                // result or an exception.
                                count3++;
                            } else {
                                this.done++;
                                count3 = 0;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            // Only an exception can abort the loop. Example: ten null results
                            // followed by an exception bring count3 to 11, and the exception
                            // propagates out of execute.
                            if (++count3 > 10) {
                                throw ex;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFinished(boolean success) {
        // nop
    }
    
    /**
     * Supplies the two names per tile index that are passed to Downloader.download. The existence
     * check uses only the primary name.
     */
    public interface TileNameSource {
        
        String getPrimaryName(int xIndex, int yIndex);
        
        String getSecondaryName(int xIndex, int yIndex);
        
    }
}
