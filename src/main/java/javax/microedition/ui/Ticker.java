package javax.microedition.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

/**
 * Wraps a toast that shows an indeterminate spinner next to the message.
 */
public class Ticker
{
	Toast toast = null;
	int c = -1;
	int b = 0;
	String message;
	
	// Toast that shows itself again until its duration in seconds has passed.
	private static class a_2 extends Toast
	{
		CountDownTimer c;
		int a = 2;
		boolean b = false;
		Toast d = this;
		
		public a_2(Context context)
		{
			super(context);
			a = 2;
		}
		
		@Override
		public void setDuration(int duration)
		{
			// The platform duration is always 1. The requested value is kept in a, in seconds,
			// only when it is above 2. Otherwise the default of 2 stays.
			super.setDuration(1);
			if (duration > 2)
				a = duration;
		}
		
		@Override
		public void cancel()
		{
			if (this.c != null)
				this.c.cancel();
			super.cancel();
			b = false;
		}
		
		@Override
		public void show()
		{
			super.show();
			// b stops repeated show() calls, including those from onTick, from starting another
			// timer.
			if (b)
				return;
			b = true;
			d = this;
			// With a at 30, this runs for 30000 ms. Every 200 ms it shows the toast again if its
			// view has stopped being visible.
			c = new CountDownTimer(a * 1000, 200) 
			{
			     @Override
			     public void onTick(long millisUntilFinished) 
			     {
						if (!a_2.this.d.getView().isShown())
							a_2.this.d.show();
			     }

			     @Override
			     public void onFinish()
			     {
			    	 // Going through cancel() also stops the timer and clears b.
			    	 a_2.this.d.cancel();
			     }
			}.start();
		}
	}

	public Ticker(String message)
	{
		if (message == null)
			throw new NullPointerException();
		this.message = message;
		toast = createToast(message);
	}
	
	public void show()
	{
		if (toast != null)
			toast.show();
	}

	public void dismiss()
	{
		if (toast != null)
			toast.cancel();
		// After this, show() no longer shows anything.
		toast = null;
	}
	
	@Override
	public String toString()
	{
		return this.message;
	}

	public void setString(String message)
	{
		if (message == null)
			throw new NullPointerException();
		// Only the stored text changes. The TextView keeps the message given at construction.
		this.message = message;
	}

	private Toast createToast(String message)
	{
		// Assigns toast itself as well as returning it.
		toast = new a_2(MIDlet.a());
		ProgressBar bar = new ProgressBar(MIDlet.a());
		bar.setIndeterminate(true);
		bar.setPadding(0, 0, 4, 0);
		RelativeLayout container = new RelativeLayout(MIDlet.a());
		LinearLayout layout = new LinearLayout(MIDlet.a());
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundResource(R.drawable.info_box);
		layout.addView(bar);
		layout.setPadding(10, 4, 20, 4);
		TextView text = new TextView(MIDlet.a());
		text.setText(message);
		text.setTextColor(0xFFFFFFFF);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(params);
		container.addView(text);
		layout.addView(container);
		toast.setView(layout);
		toast.setDuration(30);  // 30s
		return toast;
	}

	public void setCentered(boolean b)
	{
		if (b)
			toast.setGravity(Gravity.CENTER, 0, 0);
	}
}
