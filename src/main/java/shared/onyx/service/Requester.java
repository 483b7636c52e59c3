/*
 * Requests a url into a file, reporting through a Progress.
 */
package shared.onyx.service;

import shared.onyx.file.Progress;

public interface Requester {

    void request(String url, String file, Progress progress);

}
