/*
 * Orders MapAtlas objects by ascending mapVersion; any pair that is not two MapAtlas objects
 * compares as equal.
 */
package fendelor.map.atlas;

import shared.onyx.util.Comparer;

public class ZoomOrder implements Comparer {

	@Override
	public int compare(Object a, Object b) {
		if (a instanceof MapAtlas && (b instanceof MapAtlas)) {
			MapAtlas map1=(MapAtlas)a;
			MapAtlas map2=(MapAtlas)b;
			
			return map1.mapVersion-map2.mapVersion;
		}
			
		return 0;
	}

}
