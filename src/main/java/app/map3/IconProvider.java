package app.map3;

import javax.microedition.ui.ah;

import shared.onyx.airspace.AirspaceShape;

/**
 * Draws airspace shape icons and can be switched between active and inactive.
 */
public interface IconProvider
{
    ah drawIcon(AirspaceShape shape, float scale,int width, int height, ah buf);
    void setActive(boolean icActive);
     boolean isActive();
}
