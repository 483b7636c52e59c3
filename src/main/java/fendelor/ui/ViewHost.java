/*
 * Declares the contract of a hosted view: state queries, pointer hooks that take coordinates, and
 * a draw call that receives a Graphics and a ScreenCanvas.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import shared.onyx.microedition.lcdui.ScreenCanvas;

public interface ViewHost
{
	boolean isActive();	

	boolean isReady();
	boolean isVisible();
	boolean hitTest(int x, int y);
	void pressAt(int x, int y);
	void dragAt(int x, int y, int w, int h);
	void onPress(int x, int y );
	
	boolean onRelease(int x, int y);	
	
	int getState();
	int getCount();
	void draw(boolean recreate, Graphics gc, ScreenCanvas animation, int w, int h);
	Object getData();
}
