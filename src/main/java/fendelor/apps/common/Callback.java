package fendelor.apps.common;

import shared.onyx.util.ResultType;

/**
 * Receives a result text with its type; obtained from AppHost.getCallback.
 */
public interface Callback {

	void onResult(ResultType mode, String result);
}
