/*
 * Pairs a repository for reads with a writer, and is itself refreshable.
 */
package shared.onyx.cluster;

import shared.onyx.util.Refreshable;

public interface PoiStore  extends Refreshable {
	PoiRepository getRepository();
	PoiWriter getWriter();
}
