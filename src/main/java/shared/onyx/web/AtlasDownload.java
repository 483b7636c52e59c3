/*
 * Downloads every elevation tile that covers an atlas's bounding box. The constructor reads an
 * "atlas.mf" property manifest under the given URL and keeps its BoundingBox entry. start() then
 * runs downloadTiles, either inline when synchronous is set or on the HIGH executor. downloadTiles
 * walks the tile grid row by row and reports each tile's running count through the listener
 * progress callback. cancel() clears the running flag, which the loop checks after each tile.
 */
package shared.onyx.web;

import java.io.IOException;
import java.io.InputStream;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.file.ConnectionStream;
import shared.onyx.file.FileTask;
import shared.onyx.file.PackLoader;
import shared.onyx.geo.BoundingBox;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.OrderedPropertyMap;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.TaskExecutor;

public class AtlasDownload extends BaseDownloadable  {

	private String url;
	/**
	 * Starts at 100 until downloadTiles replaces it with the tile count, so getSize reports tiles,
	 * not bytes.
	 */
	private volatile int size = 100;
	private BoundingBox atlas;
	private boolean synchronous;
	/**
	 * Volatile because cancel() is called on another thread while the worker reads the flag
	 * between tiles.
	 */
	private volatile boolean running;
	
	public AtlasDownload(String url) throws IOException {
		this.url=url;
		// Can throw IOException while opening or reading the manifest, and is null when no
		// manifest stream could be opened.
		atlas = loadAtlas(url);
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}
	
	@Override
	public ParsedUrl getUrl() {
		return url==null?null:new ParsedUrl(url);
	}

	@Override
	public boolean isResumable() {
		return true;
	}
	
	@Override
	public int getSize() {
		return size;
	}
	
	public void start() {
		running=true;
		runAsync(new Runnable(){
			@Override
			public void run() {
				downloadTiles();
				running=false;
			}
		});
	}
	
	@Override
	public void cancel() {
		running=false;
	}
	
	private void downloadTiles() {
		if(atlas==null){
			notifyMessage("Atlas manifest not found", false, true);
			return;
		}
		ElevationModel grid = getTileGrid();
		// The corner pixel indices give an inclusive tile range; for example nw (3,5) and se (4,7)
		// give size (4-3+1)*(7-5+1) = 6 tiles, with count running 1 to 6.
		int[] nw =grid.getPixelIndex(atlas.northWestCorner());
		int[] se =grid.getPixelIndex(atlas.southEastCorner());
		int count=0;
		int minx = nw[0];
		int maxx = se[0];
		int miny = nw[1];
		int maxy = se[1];
		size=(maxx-minx+1)*(maxy-miny+1);
		for (int j = miny; j <= maxy; j++) {
			for (int i = minx; i <= maxx; i++){
				count++;
				downloadTile(grid, count, i, j);
				// Checked after each tile, so a cancel takes effect within one tile load.
				if(!running)
					return;
			}
			if(!running)
				return;
		}
	}
	
	private void downloadTile(ElevationModel grid,int count, int i, int j) {
		try{
			notifyProgress(count);
			grid.loadTile(i, j);
		}catch(Exception e){
			notifyMessage(e.getMessage(), false, true);
		}
	}
	
	/**
	 * In synchronous mode the work runs on the calling thread, so start() returns only after all
	 * tiles are processed.
	 */
	protected void runAsync(Runnable r) {
		if(synchronous)
			r.run();
		else
			TaskExecutor.execute(r,ExecutorId.HIGH);
	}
	
	protected ElevationModel getTileGrid() {
		return ElevationModelRegistry.getDefault();
	}
	
	private BoundingBox loadAtlas(String url) throws IOException {
		PropertyMap pm=readAtlasMeta(FileTask.joinPath(url,"/atlas.mf"));
		if(pm==null)
			return null;
		String bb=pm.get("BoundingBox");
		return new BoundingBox(bb).normalized();
	}

	private static PropertyMap readAtlasMeta(String url) throws IOException {
		ConnectionStream	in=PackLoader.open(url,null,2);
		if(in==null)
			return null;
		return parseAtlas(in);
	}
	
	private static PropertyMap parseAtlas(InputStream in) throws IOException {
		PropertyMap pm=new OrderedPropertyMap();
		try{
			pm.load(in);
		}finally{
			in.close();
		}
		return pm;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public Object getTag() {
		return null;
	}

	
	
}
