/*
 * Declares a single method that supplies the available layers as menu entries.
 */
package app.map3;

import shared.onyx.util.MenuEntry;

public interface LayerProvider
{
    MenuEntry[] getLayers();

}
