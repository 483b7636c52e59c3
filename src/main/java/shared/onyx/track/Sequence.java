/*
 * Fixed pair of sequence tags: first gets index 0 and second gets index 1, and getCount reports 2
 * for sizing per-sequence arrays.
 */
package shared.onyx.track;

public class Sequence
{
	public static Sequence first=new Sequence();
		public static Sequence second=new Sequence();
		
		/**
		 * Declared without an initializer, so it keeps the value 2 reached by the two constructor
		 * calls above.
		 */
		private static int count;
		private int index;
		private Sequence()
		{
			index=count;
			count++;
		}
		public int getIndex()
		{
			return index;
		}
		
		public static int getCount()
		{
			return count;
		}

}
