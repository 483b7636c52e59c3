/*
 * Supplies free and total space for a URI to MemoryStatus.
 */
package onyx.memory;

public interface MemoryStatusSource {
	public long getFreeSpace2(String uri);
	public long getTotalSpace2(String uri);	
}
