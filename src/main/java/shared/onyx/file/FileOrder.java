/*
 * Defines the two orderings for file lists, by name and by modification date, and lets callers
 * look one up by key or step to the next one. byName compares toString() text without regard to
 * case, so for FileList.Entry the "L " or "R " prefix sorts first, then the name.
 */
package shared.onyx.file;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.Comparer;
import shared.onyx.util.OrderMode;

public class FileOrder {
	public final static OrderMode byName = new OrderMode("#OrderByName", StringTable.n, new Comparer() {
		@Override
		public int compare(Object a, Object b) {
			return a.toString().toLowerCase().compareTo(b.toString().toLowerCase());
		}
	});		

	public final static OrderMode byDate = new OrderMode("#OrderByDate", StringTable.o, new Comparer() {
		@Override
		public int compare(Object a, Object b) {
			FileList.Entry fileA = (FileList.Entry) a;
			FileList.Entry fileB = (FileList.Entry) b;
			return fileA.modified == fileB.modified ? 0 
					: (fileA.modified < fileB.modified ? -1 : 1);
		}
	});		

	public static OrderMode[] values() {
		return new OrderMode[] {byName, byDate};
	}

	public static OrderMode findByKey(String id) throws Exception {
		return OrderMode.parse(values(), id);
	}	

	/**
	 * An id that is not in the list leaves index at the array length, so it also wraps around to
	 * byName.
	 */
	public static OrderMode nextOrder(OrderMode mode) {
		OrderMode[] values = values();		
		int index = 0;
		for (; index < values.length; index++)
			if (values[index].getId().equals(mode.getId()))
				break;
		return values[++index >= values.length ? 0 : index];
	}
}
