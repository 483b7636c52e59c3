package fendelor.map.loader;

import fendelor.map.atlas.MapAtlas2;

/**
 * An ".apemap" file: the properties of an online tile map (see app.map3.MapInfo), opened as an
 * atlas with one map per zoom level.
 */
public class ApemapSourceType extends SourceType
{
  @Override
  public boolean accepts(String url)
  {
    return nameOf(url).endsWith(".apemap");
  }

  @Override
  public LoadedSource load(String url) throws Exception
  {
    return new LoadedSource(MapAtlas2.fromFile(url), null);
  }
}
