/*
 * Two constants, Delete and ClearCache, naming the cache actions available.
 */
package app.map3;

public enum CacheAction {
	Delete, ClearCache
}
