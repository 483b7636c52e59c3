/*
 * Generic callback that receives two typed values in one accept call.
 */
package shared.onyx.util;

public interface PairCallback<T1, T2> {

    void accept(T1 left, T2 right);

}
