/*
 * Generic callback that receives one typed value through accept.
 */
package shared.onyx.util;

public interface ValueCallback<T> {

    void accept(T value);

}
