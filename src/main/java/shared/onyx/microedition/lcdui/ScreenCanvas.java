package shared.onyx.microedition.lcdui;

/**
 * A graphics context that draws with an opacity over everything it draws.
 */
public interface ScreenCanvas
{
	/** 1 draws opaque, 0 draws nothing. */
	void setOpacity(float opacity);
}
