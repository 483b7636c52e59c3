package javax.microedition.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import javax.microedition.midlet.MIDlet;

/**
 * Pairs a show animation (a) with a hide animation (b).
 */
public class AnimationPair
{
	public Animation a;
	public Animation b;

	private AnimationPair()
	{
	}
	static private int c = -1;

	public static AnimationPair a()
	{
		AnimationPair result = new AnimationPair();
	 	// Scales from 0 to 1 about the top-left corner, using the default pivot. Showing takes 300
	 	// ms and hiding 400 ms.
	 	result.a = new ScaleAnimation(0, 1, 0, 1);
	 	result.a.setDuration(300);
	 	result.b = new ScaleAnimation(1, 0, 1, 0);
	 	result.b.setDuration(400);
	 	return result;
	}
	
	public static AnimationPair b()
	{
		AnimationPair result = new AnimationPair();
	 	// Slides in from, and back out to, an offset of -MIDlet.getSlideDistance() on the x axis.
	 	result.a = new TranslateAnimation(
	 		-1 * MIDlet.getSlideDistance(), 0.0f, 0.0f, 0.0f);
	 	result.a.setDuration(300);
	 	result.b = new TranslateAnimation(
	 			0.0f, -1 * MIDlet.getSlideDistance(), 0.0f, 0.0f);
	 	result.b.setDuration(400);
		return result;
	}
	
	public static AnimationPair a(int fullHeight)
	{
		AnimationPair result = new AnimationPair();
	 	// Slides up from fullHeight below its place and back down. Both directions take 300 ms.
	 	result.a = new TranslateAnimation(
	 		0.0f, 0.0f, fullHeight, 0.0f);
	 	result.a.setDuration(300);
	 	result.b = new TranslateAnimation(
	 			0.0f, 0.0f, 0.0f, fullHeight);
	 	result.b.setDuration(300);
		return result;
	}
}
