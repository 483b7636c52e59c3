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
	private AlertDialog c;
	private AlertType k;
	private String e, f, g;
	private boolean d;
	private Image i, j;
	private Displayable a;
	private CommandListener m;
	private Command b[];
	private int l;
	
	public Alert(String title, String message, Image icon, 
		AlertType contentView)
	{
		this(title, message, null, icon, null, contentView);
	}

	public Alert(String title, String message, String linkUrl, Image icon, Image image, 
		AlertType contentView)
	{
		// -2 means a(int) was never called. onStop does nothing while l is still -2.
		this.l = -2;
		// a is passed to the button callbacks. The timeout thread compares it with MIDlet.b_4.
		this.a = this;
		this.m = new CommandListener(){
			@Override
			public void commandAction(Command policy, Displayable self) { } 
		};
		b = new Command[3];
		this.e = title;
		this.f = message;
		this.i = icon;
		this.j = image;
		this.g = linkUrl;
		this.k = contentView;
		// The dialog is created on t.m.e. From any other thread it is posted there, and f() then
		// waits for it.
		if (DisplayController.instance.uiThread != Thread.currentThread())
			DisplayController.instance.runOnUiThread((Runnable) this);
		else
			run();
	}

	@Override
	synchronized public void run()
	{
		c = new a_2(e);
		if (f != null)
			a(f);
		if (i != null)
			a(i);
		if (k != null)
			a(k);
		if (j != null || g != null)
		{
			LinearLayout ll = new LinearLayout(MIDlet.a());
			ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	    	ll.setOrientation(LinearLayout.VERTICAL);
			if (j != null)
			{
				ImageView iv = new ImageView(MIDlet.a());
				iv.setImageBitmap(j.bitmap);
				ll.addView(iv);
			}
			if (g != null)
			{
				TextView tv = new TextView(MIDlet.a());
				tv.setClickable(true);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml("<a href='" + g + "'>" + StringTable.linkText + "</a>"));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(tv);
			}
			c.setView(ll);
		}
		// Wakes a caller waiting in f() for c.
		notify();
	}

	@Override
	public void a()
	{
		c.dismiss();
	}
	
	public void b()
	{
		if (c != null)
			c.show();
	}
	
	// Waits up to one second for run() to create the dialog.
	synchronized private AlertDialog f()
	{
		try 
		{
			// Waits only once. After 1000 ms this can return null, which a(Command) checks for.
			if (c == null)
				this.wait(1000);
		}
		catch (Exception e)
		{
		}
		return c;
	}
	
	private DialogInterface.OnClickListener n = 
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
					// A button whose b() is 7 sets d, which makes onStop skip t.m.a.
					if (b[0].getPrimary() == 7)
						d = true;
					m.commandAction(b[0], a);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if (b[1].getPrimary() == 7)
						d = true;
					m.commandAction(b[1], a);
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					if (b[2].getPrimary() == 7)
						d = true;
					m.commandAction(b[2], a);
					break;
				default:
					// Any other button value clears d.
					d = false;
			}
		}
	};
	
	synchronized public void a(Command button)
	{
		if (button == null || n == null)
			return;
		AlertDialog dialog = f();
		if (dialog == null)
			return;
		// Slots fill in order. A fourth button is ignored.
		if (b[0] == null)
		{
		    dialog.setButton(AlertDialog.BUTTON_POSITIVE, 
		    	button.getLabel(), n);
			b[0] = button;
		}
		else if (b[1] == null)
		{
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
				button.getLabel(), n);
			b[1] = button;
		}
		else if (b[2] == null)
		{
			// setButton3 sets the neutral button.
			dialog.setButton3(button.getLabel(), n);
			b[2] = button;
		}
	}
	
	@Override
	public boolean isShown()
	{
		AlertDialog dialog = f();
		return dialog != null && dialog.isShowing();
	}
	
	public void a(CommandListener pack)
	{
		if (pack != null)
			m = pack;
	}
	
	public void a(Image icon)
	{
		Drawable draw = new BitmapDrawable(icon.bitmap);
		f().setIcon(draw);
	}
	
	public void a(String message)
	{
		f().setMessage(message);
	}

	public void a(final int millis)
	{
		l = millis;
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
						if (MIDlet.b_4 == Alert.this.a)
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
		return c;
	}

	public void a(AlertType view)
	{
	}

	@Override
	public void a(Displayable dialog, int type, shared.onyx.util.LayoutParams params)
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
	public void c()
	{
		throw new RuntimeException("Not implemented!");
	}

	@Override
	public String getWidgetId()
	{
		return null;
	}

	@Override
	public void x_()
	{
		b();
	}

	@Override
	public void e()
	{
		a();
	}

	class a_2 extends AlertDialog
	{
		private boolean b = true;

		a_2(String title)
		{
			super(MIDlet.a());
			setTitle(title);
		}

		// Runs the dialog's onCreate only once.
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
            if (b) 
            {
                b = false;
                super.onCreate(savedInstanceState);
            }
    	}

		@Override
    	protected void onStop()
    	{
    		// Calls t.m.a(t.m.b) when a(int) was called and the last button pressed did not set d.
    		if (!Alert.this.d && Alert.this.l != -2)
    			DisplayController.instance.setCurrentDisplayable(DisplayController.instance.nextDisplayable);
    	}
	}
}
