/*
 * Keeps the same kind of running totals as the float ring, but stores each sample as an int and
 * keeps the totals in long. The getters divide by 100 to convert back. reset clears counters and
 * totals but leaves the array as it is. Those stale entries are only subtracted after count has
 * climbed back to capacity, by which point every slot has been overwritten.
 */
package fendelor.u.stats;

// Ring buffer of samples scaled by 100, keeping a running sum and sum of squares.
public class IntRingStats
{

    private int[] samples = null;

    private int capacity = 0;

    private int position = 0;

    private int count = 0;

    private int lastIndex = 0;

    private long sum = 0;

    private long sumOfSquares = 0;

    
 
    
    public IntRingStats( int size )
        { super();
         
          capacity = size;
          samples = new int[ capacity ];
          
            for( int i=0; i<capacity; i++ )
                {  samples[ i ] = 0;
                }
          
        }

    
    public boolean isEmpty()
        {  return (count==0);
        }
    
    
    public void add( float value )
        { 
        // The cast truncates toward zero, so 12.349 is stored as 1234.
        addSample( (int)(value*100.0f) );
        }

    
    public int stdDev()
        { if( count>1 )
            {  
            // The variance is computed on hundredths in long arithmetic, where square(sum)/count
            // is an integer division. Readings 1, 2 and 3 (100, 200, 300) give a variance of
            // 10000, a root of 100 and a result of 1. Because the result is an int, deviations
            // below 1 read as 0.
            return (int)(Math.sqrt( (sumOfSquares - square(sum)/count) / (count - 1) )/100.0);
            }
            else
            {  return 0;
            }
        }

    
    public float mean()
        { 
            if( count>0 )
            {    
                // sum/count is a long division done before dividing by 100, so the mean is
                // truncated to hundredths; 100 and 105 give 102, which is 1.02.
                return sum/count/100.0f;            
            }
            else
            {  return 0;
            }
        }
    

    /**
     * After reset, mean and stdDev return 0 and isEmpty is true until the next add.
     */
    public void reset()
        {  count = 0;
           position = 0;
           lastIndex = 0;
           sum = 0;
           sumOfSquares = 0;
        }
    
    
 
    private void addSample( int sample )
        { if( count!=capacity )
            {  count++;
            }
            else
            {  sum -= samples[ position ];
                sumOfSquares -= square( samples[ position ] );
            }    
             
            samples[ position ] = sample;
           
            sum += sample;
            sumOfSquares += square( sample );
            lastIndex = position;
            position++;
            
            if( position==capacity )
                {  position = 0;
                }
        }

    
    private long square( long value )
        { return (value*value);
        }

    
   
    
}
