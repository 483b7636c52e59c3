/*
 * Keeps the last capacity float samples in a fixed array so that mean and sample standard
 * deviation can be read in constant time from running totals. Once the array is full, each add
 * subtracts the slot being overwritten from both totals before adding the new sample.
 */
package fendelor.u.stats;

// Ring buffer of float samples, keeping a running sum and sum of squares.
public class FloatRingStats
{

    private float[] samples = null;

    private int capacity = 0;

    /**
     * This is the slot the next sample goes into, wrapping to 0 at capacity; it also marks the
     * oldest sample once the buffer is full.
     */
    private int position = 0;

    /**
     * The number of stored samples grows to capacity and then stays there.
     */
    private int count = 0;

    private int lastIndex = 0;

    private float sum = 0;

    private float sumOfSquares = 0;

    
 
    
    /**
     * size must be at least 1; with 0, the first add already takes the full-buffer branch and
     * indexes into an empty array.
     */
    public FloatRingStats( int size )
        { super();
         
          capacity = size;
          samples = new float[ capacity ];
          
            for( int i=0; i<capacity; i++ )
                {  samples[ i ] = 0;
                }
          
        }

    
   
    
  
    public void add( float value )
        { 
        addSample( value );
        }

    
   
    /**
     * Sample deviation with count-1 in the denominator; clamping at zero keeps float rounding from
     * giving a negative value under the root. For samples 2, 4 and 6: sum 12, squares 56, (56 -
     * 48) / 2 = 4, result 2.
     */
    public float stdDev()
        { if( count>1 )
            { return (float)Math.sqrt( Math.max( 0f, (sumOfSquares - square(sum)/count) / (count - 1) ) );
            }
            else
            {  return 0;
            }
        }

    
    
    public float mean()
        { if( count>0 )
            { return sum/count;
            }
            else
            {  return 0;
            }
        }
    


 
    /**
     * Because count is compared to capacity before incrementing, the totals drop an old sample
     * only once every slot holds a real sample.
     */
    private void addSample( float sample )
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

    
    private float square( float value )
        { return (value*value);
        }

   
    
}
