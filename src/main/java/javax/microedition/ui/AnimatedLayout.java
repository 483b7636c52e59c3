package javax.microedition.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

/**
 * Wraps a content view so that its show animation plays on attach and its hide animation plays
 * before removal.
 */
public class AnimatedLayout extends LinearLayout
{
	private Animation b;
	private Animation c;
	
	View a;
	
	public AnimatedLayout(View content)
	{
		super(MIDlet.a());
		this.a = content;
		this.addView(content);
	}
	
	public View getContentView()
	{
		return a;
	}
	
	public void setShowAnimation(Animation animation)
	{
		this.b = animation;
	}
	
	public void setHideAnimation(Animation animation)
	{
		this.c = animation;
	}
	
	public void setAnimations(AnimationPair transitions)
	{
		setShowAnimation(transitions.a);
		setHideAnimation(transitions.b);
	}
	
	public void a()
	{
		final Animation animation = c;
		final View view = a;
		final ViewGroup parent = (ViewGroup) this.getParent();
		if (parent == null)
			return;
		// Below API 14 the view is removed at once, with no animation.
		if (Build.VERSION.SDK_INT < 14)
			parent.removeView(this);
		else if (parent != null)
		{
			if (animation != null)
			{
				final AnimatedLayout self = this;
				animation.setAnimationListener(new Animation.AnimationListener() 
				{
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						// Removal waits for the end of the animation so the hide animation stays
						// visible. setAnimationListener replaces any listener set earlier on the
						// same Animation.
						parent.removeView(self);
					}

					@Override
					public void onAnimationRepeat(Animation animation){}
					
					@Override
					public void onAnimationStart(Animation animation){}
				});
				// The animation runs on the content view a, not on this wrapper.
				view.startAnimation(animation);
			}
			else
				parent.removeView(this);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
	    super.onAttachedToWindow();
		// Runs on every attach, not only the first one.
		if (b != null)
			a.startAnimation(b);
	}
}
