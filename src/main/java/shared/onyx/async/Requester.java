/*
 * Starts an asynchronous request whose outcome reaches the given callback.
 */
package shared.onyx.async;

public interface Requester <T> {

  void request(Callback<T> listener);

}
