/*
 * Declares how an airspace shape is rendered into an image, plus an active flag.
 */
package app.map3;

import javax.microedition.ui.Image;

import shared.onyx.airspace.AirspaceShape;

public interface IconProvider
{
    Image drawIcon(AirspaceShape shape, float scale,int width, int height, Image buf);
    void setActive(boolean icActive);
     boolean isActive();
}
