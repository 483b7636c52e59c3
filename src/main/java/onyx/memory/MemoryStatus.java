/*
 * Static entry point for free and total space that forwards to a replaceable source,
 * FileMemoryStatus by default; null sources are refused, so the getters always have one.
 */
package onyx.memory;

public class MemoryStatus {
	private static MemoryStatusSource source = new FileMemoryStatus();
	
	public static void setSource(MemoryStatusSource memoryStatus) {
		if (memoryStatus == null) {
			throw new NullPointerException("memoryStatus must not be null!");
		}
		source = memoryStatus;
	}
		
	public static long getFreeSpace(String uri) {
		return source.getFreeSpace2(uri);
	}
	
	public static long getTotalSpace(String uri) {
		return source.getTotalSpace2(uri);
	}
}
