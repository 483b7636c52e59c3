/*
 * Keeps the last N samples, each a row of int columns, in a circular array with a running sum per
 * column. Each add overwrites the row at head, which is the oldest, and then moves head on, so
 * getSum needs no loop. Rows start at zero, so until the buffer wraps the sums cover fewer real
 * samples.
 */
package shared.onyx.filter2;

public class RingBuffer
{
	private int[][] array;
	private int[] sum;
	private int head;

	/* Construct the buffer with N samples with NumValues each. */
	public RingBuffer( int samples, int numValues )
	{
		array = new int[samples][];
		for( int i = 0; i < samples; i++ )
			array[i] = new int[numValues];

		sum = new int[numValues];
		head = 0;
	}

	public void add( int value )
	{
		// Subtracting the value being overwritten before adding the new one keeps sum equal to the
		// column's total; this overload touches only column 0.
		sum[0] -= array[head][0];
		sum[0] += value;
		array[head][0] = value;

		head = (head + 1) % array.length;
	}

	public void add( int value1, int value2 )
	{
		sum[0] -= array[head][0];
		sum[0] += value1;
		array[head][0] = value1;

		sum[1] -= array[head][1];
		sum[1] += value2;
		array[head][1] = value2;

		head = (head + 1) % array.length;
	}

	public void add( int value1, int value2, int value3, int value4 )
	{
		sum[0] -= array[head][0];
		sum[0] += value1;
		array[head][0] = value1;

		sum[1] -= array[head][1];
		sum[1] += value2;
		array[head][1] = value2;

		sum[2] -= array[head][2];
		sum[2] += value3;
		array[head][2] = value3;

		sum[3] -= array[head][3];
		sum[3] += value4;
		array[head][3] = value4;

		head = (head + 1) % array.length;
	}

	public int getSum( int sumID )
	{
		return sum[sumID];
	}
}
