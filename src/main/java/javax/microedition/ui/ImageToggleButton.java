package javax.microedition.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;
import onyx.platform.AppInitializer;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;

/**
 * An image toggle button with an optional caption. b() returns the caption box when one exists,
 * otherwise the bare button.
 */
public class ImageToggleButton
{
	private StateListDrawable e;
	private Button a;
	private boolean d = true;
	private LinearLayout b;
	private String f_2, g;
	private TextView c_3;
	
	public ImageToggleButton(String image1, String image2, 
		ImageSpec spec, Background catalog)
	{
		this(image1, image2, null, null, true, false, spec, catalog);
	}

	@SuppressLint("NewApi")
	public ImageToggleButton(final String image1, final String image2, 
		String text, String textOn, final boolean animate, 
		final boolean autoToggle, ImageSpec spec, Background catalog)
	{
		Image bitmap = AppInitializer.getApp()
			.newImage(spec, catalog, image1);
		// Padding is a third of bitmap.e(). An e() of 48 gives 16, and 0 falls back to 5.
		int padding = bitmap.getHeight() / 3;
		if (padding == 0)
			padding = 5;
		final Drawable uncheckedDrawable = new BitmapDrawable(
			MIDlet.a().getResources(), bitmap.bitmap);
		final Drawable checkedDrawable = new BitmapDrawable(
			MIDlet.a().getResources(), 
			AppInitializer.getApp().newImage(spec, catalog, image2).bitmap);
		this.f_2 = text;
		this.g = textOn; 
		e = new StateListDrawable()
		{
			@Override
			protected boolean onStateChange(int[] stateSet)
			{
				boolean b = super.onStateChange(stateSet);
				if (animate && ImageToggleButton.this.d)
				{
					@SuppressWarnings("unused")
					Drawable drawable = uncheckedDrawable;
					getCurrent();
				}
				return b;
			}
		};
		
		ToggleButton button = new ToggleButton(MIDlet.a());
		button.setTextOff("");
		button.setTextOn("");
		button.setText("");
		this.a = button;
		// StateListDrawable uses the first state set that matches, so the order below decides
		// which image shows. With autoToggle, the image follows the checked state.
		if (autoToggle)
		{
			e.addState(new int[]{-android.R.attr.state_focused, 
				-android.R.attr.state_enabled, android.R.attr.state_checked},
				checkedDrawable);
			e.addState(new int[]{android.R.attr.state_pressed, 
				 android.R.attr.state_checked}, checkedDrawable);
			e.addState(new int[]{android.R.attr.state_focused, 
				android.R.attr.state_enabled, android.R.attr.state_checked}, 
				checkedDrawable);
			e.addState(new int[]{android.R.attr.state_enabled, 
				android.R.attr.state_checked}, checkedDrawable);
			e.addState(new int[]{android.R.attr.state_focused, 
				android.R.attr.state_checked}, checkedDrawable);
			e.addState(
				new int[]{android.R.attr.state_checked}, checkedDrawable);
			
			e.addState(new int[]{-android.R.attr.state_focused, 
				-android.R.attr.state_enabled, -android.R.attr.state_checked}, 
				uncheckedDrawable);
			// A press shows the checked image even while unchecked.
			e.addState(new int[]{android.R.attr.state_pressed, 
				-android.R.attr.state_checked}, checkedDrawable);
			e.addState(new int[]{android.R.attr.state_focused, 
				android.R.attr.state_enabled, -android.R.attr.state_checked}, 
				uncheckedDrawable);
			e.addState(new int[]{android.R.attr.state_enabled, 
				-android.R.attr.state_checked}, uncheckedDrawable);
			e.addState(new int[]{android.R.attr.state_focused, 
				-android.R.attr.state_checked}, uncheckedDrawable);
			e.addState(
				new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
		}
		else
		{
			// Without autoToggle, image2 shows only while pressed, or while focused and enabled.
			e.addState(new int[]{-android.R.attr.state_focused, 
				-android.R.attr.state_enabled}, uncheckedDrawable);
			e.addState(new int[]{android.R.attr.state_pressed}, 
				checkedDrawable);
			e.addState(new int[]{android.R.attr.state_focused, 
				android.R.attr.state_enabled}, checkedDrawable);
			e.addState(
				new int[]{android.R.attr.state_enabled}, uncheckedDrawable);
			e.addState(
				new int[]{android.R.attr.state_focused}, uncheckedDrawable);
			// The empty set matches every state, so it has to stay last.
			e.addState(new int[]{}, uncheckedDrawable);
		}
		// setBackground exists only from JELLY_BEAN onward. Older releases need
		// setBackgroundDrawable.
		if (Integer.parseInt(Build.VERSION.SDK) < android.os.Build.VERSION_CODES.JELLY_BEAN)
			this.a.setBackgroundDrawable(e);
		else
			this.a.setBackground(e);
		this.a.setSoundEffectsEnabled(false);
		final ImageToggleButton self = this;
		this.a.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The caption swaps only when both texts are given. Otherwise the a() hook runs.
				if (v instanceof ToggleButton && ImageToggleButton.this.f_2 != null && ImageToggleButton.this.g != null)
				{
					boolean arg = ((ToggleButton) v).isChecked();
					// The caption is updated before the a(boolean) hook is called.
					self.b(arg);
					self.a(arg);
				}
				else
					self.a();
			}
		});
		
		// With a caption, the button goes into a vertical box with the text below it. Without one,
		// the image padding goes on the button itself.
		if (this.f_2 != null)
		{
			this.a.setGravity(Gravity.CENTER);
			this.b = new LinearLayout(MIDlet.a());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 6;
			params.topMargin = 6;
			params.gravity = Gravity.CENTER;
			this.b.setLayoutParams(params);
			this.b.setGravity(Gravity.CENTER);
			this.b.setOrientation(LinearLayout.VERTICAL);
			this.b.addView(this.a);
			c_3 = new TextView(MIDlet.a());
			c_3.setText(text);
			c_3.setGravity(Gravity.CENTER);
			c_3.setTextColor(0xF0053868);
			this.b.addView(c_3);
			this.b.setPadding(5, 5, 5, 5);
			this.b.setBackgroundResource(R.drawable.white_box);
		}
		else
			this.a.setPadding(padding, padding, padding, padding);
	}
	
	private void b(boolean arg)
	{
		if (arg)
		{
			// c_3 exists here because this is reached only when f_2 is non-null. Checked shows
			// textOn in green.
			c_3.setText(g);
			c_3.setTextColor(0xFF00FF00);
		}
		else
		{
			c_3.setText(f_2);
			c_3.setTextColor(0xF0053868);
		}
	}
	
	public View b()
	{
		return b != null ? b : a;
	}
	
	/**
	 * Empty hook, called on a click when the caption texts are not both set.
	 */
	public void a()
	{
	}
	
	/**
	 * Empty hook, called with the new checked state after the caption changes.
	 */
	public void a(boolean isChecked)
	{
	}
}
