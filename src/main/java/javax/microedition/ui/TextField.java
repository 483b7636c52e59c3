package javax.microedition.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

/**
 * Labelled text field. c_4 is the root vertical layout, holding an optional label above the edit
 * box.
 */
public class TextField extends FormItem
{
	private LinearLayout c_4;
	private TextView f;
	private EditText e;
	private int d;
	
	@Override
	public void setEnabled(boolean interactive)
	{
		// Enabling and disabling also swap the text colour and background, so a read-only field
		// looks greyed out.
		super.setEnabled(interactive);
		e.setEnabled(interactive);
		if (interactive)
		{
			e.setTextColor(0xF0053868);
			e.setBackgroundResource(R.drawable.texteditbg);
		}
		else
		{
			e.setTextColor(0x60606060);
			e.setBackgroundResource(R.drawable.texteditbg_disabled);
		}
	}
	public void b(String hintText)
	{
		e.setHint(hintText);
		e.setHintTextColor(0x40000000);
	}
	
	public TextField(String label, String defaultText, int inputMode, int editMode)
	{
		c_4 = new ItemLayout(this);
		c_4.setOrientation(LinearLayout.VERTICAL);
		c_4.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Inside the anonymous EditText, this is the EditText, so the field is captured here.
		final TextField self = this;
		e = new EditText(MIDlet.a()) 
		{
			@Override
			protected void onTextChanged(CharSequence text, int start,
	                int lengthBefore, int lengthAfter)
			{
				// Calls notifyStateChanged() on every text change (a new text may be as long as the old) once the editor field is assigned.
				if (TextField.this.e != null)
					notifyStateChanged();
		    }
			
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
	            // A touch first reports this item to getHandler(), then still gets the normal EditText
	            // handling.
	            if (TextField.this.getHandler() != null)
					TextField.this.getHandler().a_((Item) self);
	            return super.onTouchEvent(event);
			}
		};
		e.setTextColor(0xF0053868);
		e.setText(defaultText);
		e.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		e.setBackgroundResource(R.drawable.texteditbg);
		e.setMinimumHeight(MIDlet.dpToPx(36));
		// Alpha 160 of 255 leaves the edit background partly transparent.
		if (e.getBackground() != null)
			e.getBackground().setAlpha(160);
		// setLabel(String) makes the label view, the first child of c_4
		if (label != null && !label.equals(""))
			setLabel(label);
		// Goes through b(int) so that d and n() stay in step with the input type.
		b(editMode);
		// The label was added first, so it sits above getContainer(), which holds the editor.
		getContainer().addView(e);
		c_4.addView(getContainer());
		c_4.invalidate();
	}
	
	public String f()
	{
		return e.getText().toString();		
	}
	
	public void c(String textValue)
	{
		e.setText(textValue);
	}
	
	public int g()
	{
		return e.getWidth();		
	}
	
	public void b(int editMode)
	{
		e.setInputType(editMode);
		this.d = editMode;
	}

	public int n()
	{
		return this.d;
	}

	@Override
	public String getLabel()
	{
		return this.f != null ? this.f.getText().toString() : null;
	}

	@Override
	public void setLabel(String label)
	{
		if (this.f == null)
		{
			f = new TextView(MIDlet.a());
			f.setTextColor(0xF0000000);
			f.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.c_4.addView(f, 0);
		}
		this.f.setText(label);
	}
	
	@Override
	public View getView()
	{
		return c_4;
	}

	@Override
	protected View getClickView()
	{
		return null;
	}
}
