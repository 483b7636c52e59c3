package fendelor.menu.tour;

import javax.microedition.ui.Image;

import shared.onyx.menu.Listener;
import shared.onyx.overview.LinkDispatcher;

/**
 * Defines links for tour info screen.
 */

public class TourInfo extends LinkDispatcher {

    /**
     * Only url and mode are used; the header is always "Toureninfo", and the bitmap and title are
     * ignored.
     */
    /**
     * As setOverview: the listener gets id when the tour info's overview link is chosen.
     */
    public static void addListener(Listener listener, Integer id) {
        setOverview(listener, id);
    }

    public static void showTourInfo(String url, int mode, Image bitmap, String title) {
        DetailView.show(url, mode, "Toureninfo", false);
    }
}
