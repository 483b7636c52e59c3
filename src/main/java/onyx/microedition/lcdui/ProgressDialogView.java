/*
 * Presents a ProgressDisplay as an Android ProgressDialog whose horizontal bar starts
 * indeterminate and turns determinate on the first setProgress call. show acquires a partial wake
 * lock and dismiss releases it, so the lock is held between those two calls. The image, message
 * and link views are created up front but only enter the dialog when setView is called on it,
 * where they are stacked below the given view. The cancel button, when present, runs onCancelled
 * before dismissing.
 */
package onyx.microedition.lcdui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Recyclable;
import shared.onyx.microedition.lcdui.ProgressDisplay;

public class ProgressDialogView implements ProgressDisplay {

	private ProgressDialog dialog;
	private View customView;
	private TextView messageView;
	private TextView linkView;
	private ImageView imageView;
	private PowerManager.WakeLock wakeLock;

	public ProgressDialogView(String title, String message, boolean cancelable) {
		imageView = new ImageView(MIDlet.a());
		messageView = new TextView(MIDlet.a());
		linkView = new TextView(MIDlet.a());
		linkView.setClickable(true);
		linkView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// setView wraps the given view in a vertical layout with the image, message and link views below
		// it. The given view is kept in customView.
		dialog = new ProgressDialog(MIDlet.a()) {
			public void setView(View view) {
				customView = view;
				
				// assemble default view
			    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        lp.setMargins(MIDlet.dpToPx(20), MIDlet.dpToPx(5), MIDlet.dpToPx(20), MIDlet.dpToPx(5));
			        
			    LinearLayout v = new LinearLayout(MIDlet.a());
			    v.setLayoutParams(new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			    v.setOrientation(LinearLayout.VERTICAL);
			    
				v.addView(customView);
				
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(
			    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				vLp.setMargins(MIDlet.dpToPx(20), MIDlet.dpToPx(5), MIDlet.dpToPx(20), MIDlet.dpToPx(5));
				
				v.addView(imageView, vLp);
				v.addView(messageView, lp);
				v.addView(linkView, lp);
				
				super.setView(v);
			}
		};
		// The dialog's own message combines both strings: title Loading and message Map give
		// Loading 'Map'.
		dialog.setMessage(title + " '" + message + "'");
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The back key cannot close the dialog; only the optional negative button below does.
		dialog.setCancelable(false);

		if (cancelable) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringTable.cancel, (new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// onCancelled runs before dismiss, so the wake lock is still held while it
					// executes.
					onCancelled();
					ProgressDialogView.this.dismiss();
				}
			}));
		}
		setProgressFormat("%");
	}

	/**
	 * Open the progress dialog
	 */
	@Override
	public void show() {
		dialog.show();
		acquireWakeLock();
	}

	/**
	 * Close the progress dialog
	 */
	@Override
	public void dismiss() {
		releaseWakeLock();
		dialog.dismiss();
	}
	
	@Override
	public void setProgressFormat(String format) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Each % in the unit is doubled so String formatting prints it literally. The default
			// % yields %1d %% / %2d %%, shown as 40 % / 100 % for progress 40 of 100. Before
			// Honeycomb no number format is set.
			format = format.replace("%", "%%");
			String f = "%1d " + format + " / %2d " + format;
			dialog.setProgressNumberFormat(f);
		}
	}

	/**
	 * Update progress
	 * @param currentPosition current progress value
	 * @param totalLength maximum progress value
	 */
	@Override
	public void setProgress(int currentPosition, int totalLength) {
		if (dialog != null) {
			// The first update switches the bar from indeterminate to determinate, and sets max
			// before progress.
			dialog.setIndeterminate(false);
			dialog.setMax(totalLength);
			dialog.setProgress(currentPosition);
		}
	}
	
	private void acquireWakeLock() {
		// A second show without a dismiss keeps the existing lock instead of acquiring another.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) MIDlet.a().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock() {
		if (wakeLock != null) {
			// A failing release is ignored and the field is still cleared, so the next show
			// acquires a fresh lock.
			try {
				wakeLock.release();
			} catch (Exception ignored) {}
			wakeLock = null;
		}
	}

	protected void onCancelled() {
		// discard
	}

	@Override
	public void setImage(Recyclable image) {
		// image must be an Image or null; null clears the picture.
		Image holder = (Image)image;
		if (holder != null) {
			this.imageView.setImageBitmap(holder.bitmap);
		} else {
			this.imageView.setImageBitmap(null);
		}
	}

	@Override
	public void setMessage(String message) {
		this.messageView.setText(message);
	}

	@Override
	public void setLinkText(String url) {
		// The url goes into a single-quoted href and the anchor text is StringTable.linkLabel. The
		// movement method set in the constructor makes the link clickable.
		this.linkView.setText(Html.fromHtml("<a href='" + url + "'>" + StringTable.linkLabel + "</a>"));
	}
	
}
