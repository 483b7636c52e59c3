package javax.microedition.ui;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import javax.microedition.midlet.MIDlet;

/**
 * A gauge: a horizontal bar from 0 to its maximum, a seek bar the user can move when interactive.
 */
public class Gauge extends ViewItem<ProgressBar>
{
	public Gauge(String label, boolean interactive, int maxValue, int initialValue)
	{
		super(label);
		ProgressBar bar;
		if (interactive)
		{
			SeekBar seekBar = new SeekBar(MIDlet.a());
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if (fromUser)
						notifyStateChanged();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			bar = seekBar;
		}
		else
		{
			bar = new ProgressBar(MIDlet.a(), null, android.R.attr.progressBarStyleHorizontal);
		}
		bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bar.setMax(maxValue);
		bar.setProgress(initialValue);
		setContentView(bar);
	}

	/** Sets the value; the bar shows it against the maximum. */
	public void setValue(int value)
	{
		getContentView().setProgress(value);
	}

	/** For a gauge the item's int setting is its maximum value. */
	@Override
	public void c(int maxValue)
	{
		getContentView().setMax(maxValue);
	}
}
