/*
 * Presents one AtlasEntry of an existing atlas as an atlas of its own. Containment, center and
 * subtitle come from the entry and its bounds, while accept, variants, store naming and version
 * are handed to the wrapped atlas. The relative path is the inherited one plus "@" and the entry
 * alias, so each alias gets its own path.
 */
package fendelor.map.atlas;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

public class AliasMap extends MapAtlas
 {
	private MapAtlas delegate;
	private AtlasEntry entry;

	
	public AliasMap(MapAtlas atlas, AtlasEntry entry)
	{
		delegate=atlas;
		// The wrapped atlas is both the delegate for forwarded calls and the parent.
		parent=atlas;
		this.entry=entry;
	}	

	
	@Override
	public boolean contains2(Coordinate e)
	{
		if (entry==null || entry.getBounds()==null)
			return false;
		
		return entry.getBounds().contains(e);
	}
	
	
	@Override
	protected boolean accept(MapDescriptor2 desc)
	{
		if (delegate!=null)
			return delegate.accept(desc);
		
		return super.accept(desc);
	}
	

	public Coordinate getCenter()
	{
		if (entry!=null)
			return entry.getCenter();
		
		return null;
	}
	
	@Override
	public String getSubtitle() {
		try {
			if (entry==null || entry.getBounds()==null)
				return super.getSubtitle();
			
			return entry.getBounds().sizeDescription();
		}
		catch(Exception ex)
		{
			Logger.logErrorWithCause("getSizeKm", ex);
			return null;
		}
	}


	@Override
	public DynamicArray<MapAtlas> getVariants()
	{
		return delegate.getVariants();
	}
	
	
	@Override
	public void setStoreName(int storeCount)
	{
		delegate.setStoreName(storeCount);
	}


	@Override
	public int getCurUseVersion() {
		return delegate.getCurUseVersion();
	}


	@Override
	public String getRelativePath() {
		return super.getRelativePath() + "@"+entry.getAlias();
	}


	@Override
	protected String buildUrlsText(boolean allowSaveToMemory) {
		return "";
	}
	
}
