/*
 * Abstract source for one map tile's image; create returns TileImage when the descriptor's parent
 * is an alias and TileImageMaker otherwise. TextureLoader calls loadInto, then isReady, then
 * getImage with its detail level, and finally dispose.
 */
package app.map3;

import javax.microedition.ui.Image;
import fendelor.map.atlas.MapDescriptor;
import fendelor.stream.CachedInputStream;

public abstract class TileImageSource {

    public static TileImageSource create(MapDescriptor tileMap, int xTile,
            int yTile) {
        if (tileMap.getParent() != null && tileMap.getParent().isAlias())
            return new TileImage(tileMap, xTile, yTile);
        else
            return new TileImageMaker(tileMap, xTile, yTile);
    }

    public abstract void loadInto(CachedInputStream.Decoder texture, boolean mainLevel) throws InterruptedException;

    public abstract int getSize();

    public abstract void dispose();

    public abstract boolean isReady();

    /**
     * Does nothing here; subclasses may override it.
     */
    public void setReady(boolean ready) {
 
    }

    public abstract Image getImage(int detailLevel);

    public abstract Image getTexture();

}
