/*
 * Reads credentials from a TokenSource in two ways: all keys at once on the calling thread, or the
 * first secret delivered later through a callback on a given executor.
 */
package shared.onyx.service;

import shared.onyx.exec.TaskExecutor;
import shared.onyx.logging.Log2;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ValueCallback;

/**
 * Utility functions for listing of user tokens.
 */
public class TokenHelper {

    /**
     * A null service, a null list or any exception from getTokens gives an empty array; otherwise
     * the keys keep the list's order.
     */
    public static String[] toStringArray(TokenSource service) {
        if (service != null) {
            try {
                DynamicArray<Credential> credentials = service.getTokens();
                if (credentials != null) {
                    String[] ids = new String[credentials.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = credentials.get(i).getKey();
                    }
                    return ids;
                }

            } catch (Exception thrown) {
                Log2.error("getUserTokens", thrown);
            }
        }
        return new String[0];
    }

    /**
     * A null service answers null at once on the calling thread, without using the executor.
     * Otherwise the callback gets the first secret, or null for an empty or null list.
     */
    public static void fetchFirstToken(TokenSource service, TaskExecutor executor, final ValueCallback<String> callback) {
        if (service != null) {
            final TokenSource finalService = service;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DynamicArray<Credential> credentials = finalService.getTokens();
                    if ((credentials != null) && (credentials.size() > 0)) {
                        callback.accept(credentials.get(0).getSecret());
                    } else {
                        callback.accept(null);
                    }
                }
            });
        } else {
            callback.accept(null);
        }
    }

}
