package javax.microedition.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;

/**
 * Builds an AlertDialog on t.m.e's thread, with at most three buttons.
 */
public class Alert implements Runnable, Displayable
{
	private AlertDialog dialog;
	private AlertType type;
	private String title, message, linkUrl;
	private boolean exitPressed;
	private Image icon, image;
	private Displayable self;
	private CommandListener listener;
	private Command buttonCommands[];
	private int timeout;
	
	public Alert(String title, String message, Image icon, 
		AlertType contentView)
	{
		this(title, message, null, icon, null, contentView);
	}

	public Alert(String title, String message, String linkUrl, Image icon, Image image, 
		AlertType contentView)
	{
		// -2 means setTimeout was never called. onStop does nothing while timeout is still -2.
		this.timeout = -2;
		// self is passed to the button callbacks. The timeout thread compares it with MIDlet.b_4.
		this.self = this;
		this.listener = new CommandListener(){
			@Override
			public void commandAction(Command policy, Displayable self) { } 
		};
		buttonCommands = new Command[3];
		this.title = title;
		this.message = message;
		this.icon = icon;
		this.image = image;
		this.linkUrl = linkUrl;
		this.type = contentView;
		// The dialog is created on t.m.e. From any other thread it is posted there, and awaitDialog()
		// then waits for it.
		if (DisplayController.instance.uiThread != Thread.currentThread())
			DisplayController.instance.runOnUiThread((Runnable) this);
		else
			run();
	}

	@Override
	synchronized public void run()
	{
		dialog = new a_2(title);
		if (message != null)
			setString(message);
		if (icon != null)
			setImage(icon);
		if (type != null)
			setType(type);
		if (image != null || linkUrl != null)
		{
			LinearLayout ll = new LinearLayout(MIDlet.a());
			ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	    	ll.setOrientation(LinearLayout.VERTICAL);
			if (image != null)
			{
				ImageView iv = new ImageView(MIDlet.a());
				iv.setImageBitmap(image.bitmap);
				ll.addView(iv);
			}
			if (linkUrl != null)
			{
				TextView tv = new TextView(MIDlet.a());
				tv.setClickable(true);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml("<a href='" + linkUrl + "'>" + StringTable.linkText + "</a>"));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(tv);
			}
			dialog.setView(ll);
		}
		// Wakes a caller waiting in awaitDialog() for dialog.
		notify();
	}

	@Override
	public void close()
	{
		dialog.dismiss();
	}
	
	public void showDialog()
	{
		if (dialog != null)
			dialog.show();
	}
	
	// Waits up to one second for run() to create the dialog.
	synchronized private AlertDialog awaitDialog()
	{
		try 
		{
			// Waits only once. After 1000 ms this can return null, which addCommand checks for.
			if (dialog == null)
				this.wait(1000);
		}
		catch (Exception e)
		{
		}
		return dialog;
	}
	
	private DialogInterface.OnClickListener clickListener = 
		new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dlg, int button)
		{
			// Buttons map in the order they were added: the first to positive, the second to
			// negative, the third to neutral.
			switch (button)
			{
				case DialogInterface.BUTTON_POSITIVE:
					// A button whose getPrimary() is 7 sets exitPressed, which makes onStop skip t.m.a.
					if (buttonCommands[0].getPrimary() == 7)
						exitPressed = true;
					listener.commandAction(buttonCommands[0], self);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if (buttonCommands[1].getPrimary() == 7)
						exitPressed = true;
					listener.commandAction(buttonCommands[1], self);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					if (buttonCommands[2].getPrimary() == 7)
						exitPressed = true;
					listener.commandAction(buttonCommands[2], self);
					break;
				default:
					// Any other button value clears exitPressed.
					exitPressed = false;
			}
		}
	};
	
	synchronized public void addCommand(Command button)
	{
		if (button == null || clickListener == null)
			return;
		AlertDialog dialog = awaitDialog();
		if (dialog == null)
			return;
		// Slots fill in order. A fourth button is ignored.
		if (buttonCommands[0] == null)
		{
		    dialog.setButton(AlertDialog.BUTTON_POSITIVE, 
		    	button.getLabel(), clickListener);
			buttonCommands[0] = button;
		}
		else if (buttonCommands[1] == null)
		{
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
				button.getLabel(), clickListener);
			buttonCommands[1] = button;
		}
		else if (buttonCommands[2] == null)
		{
			// setButton3 sets the neutral button.
			dialog.setButton3(button.getLabel(), clickListener);
			buttonCommands[2] = button;
		}
	}
	
	@Override
	public boolean isShown()
	{
		AlertDialog dialog = awaitDialog();
		return dialog != null && dialog.isShowing();
	}
	
	public void setCommandListener(CommandListener pack)
	{
		if (pack != null)
			listener = pack;
	}
	
	public void setImage(Image icon)
	{
		Drawable draw = new BitmapDrawable(icon.bitmap);
		awaitDialog().setIcon(draw);
	}
	
	public void setString(String message)
	{
		awaitDialog().setMessage(message);
	}

	public void setTimeout(final int millis)
	{
		timeout = millis;
		// For a positive delay, dialog 0 is removed after the sleep, but only if MIDlet.b_4 is
		// still this object.
		if (millis > 0)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try 
					{
						sleep(millis);
						if (MIDlet.b_4 == Alert.this.self)
							DisplayController.instance.activity.removeDialog(0);
					}
					catch (Exception e)
					{
					}
				}
			}.start();
		}
	}

	@Override
	public Object getView()
	{
		return dialog;
	}

	public void setType(AlertType view)
	{
	}

	@Override
	public void showAsPanel(Displayable dialog, int type, shared.onyx.util.LayoutParams params)
	{
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public Object getContentView()
	{
		return null;
	}

	@Override
	public shared.onyx.microedition.lcdui.Visualisation getVisualisationMode()
	{
		return null;
	}

	@Override
	public void setTicker(Ticker toast)
	{
	}

	@Override
	public shared.onyx.microedition.lcdui.Widget getWidget()
	{
		return null;
	}

	@Override
	public void hidePanel()
	{
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public String getWidgetId()
	{
		return null;
	}

	@Override
	public void showAsDialog()
	{
		showDialog();
	}

	@Override
	public void hideDialog()
	{
		close();
	}

	class a_2 extends AlertDialog
	{
		private boolean firstCreate = true;

		a_2(String title)
		{
			super(MIDlet.a());
			setTitle(title);
		}

		// Runs the dialog's onCreate only once.
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
            if (firstCreate) 
            {
                firstCreate = false;
                super.onCreate(savedInstanceState);
            }
    	}

		@Override
    	protected void onStop()
    	{
    		// Shows DisplayController.instance.nextDisplayable when setTimeout was called and the last button pressed did not set exitPressed.
    		if (!Alert.this.exitPressed && Alert.this.timeout != -2)
    			DisplayController.instance.setCurrentDisplayable(DisplayController.instance.nextDisplayable);
    	}
	}
}
