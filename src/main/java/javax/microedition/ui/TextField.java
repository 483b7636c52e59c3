package javax.microedition.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

/**
 * Labelled text field. rootLayout is the root vertical layout, holding an optional label above the edit
 * box.
 */
public class TextField extends FormItem
{
	private LinearLayout rootLayout;
	private TextView labelView;
	private EditText editText;
	private int inputType;
	
	@Override
	public void setEnabled(boolean interactive)
	{
		// Enabling and disabling also swap the text colour and background, so a read-only field
		// looks greyed out.
		super.setEnabled(interactive);
		editText.setEnabled(interactive);
		if (interactive)
		{
			editText.setTextColor(0xF0053868);
			editText.setBackgroundResource(R.drawable.texteditbg);
		}
		else
		{
			editText.setTextColor(0x60606060);
			editText.setBackgroundResource(R.drawable.texteditbg_disabled);
		}
	}
	public void setHint(String hintText)
	{
		editText.setHint(hintText);
		editText.setHintTextColor(0x40000000);
	}
	
	public TextField(String label, String defaultText, int inputMode, int editMode)
	{
		rootLayout = new ItemLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Inside the anonymous EditText, this is the EditText, so the field is captured here.
		final TextField self = this;
		editText = new EditText(MIDlet.a()) 
		{
			@Override
			protected void onTextChanged(CharSequence text, int start,
	                int lengthBefore, int lengthAfter)
			{
				// Calls notifyStateChanged() on every text change (a new text may be as long as the old) once the editor field is assigned.
				if (TextField.this.editText != null)
					notifyStateChanged();
		    }
			
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
	            // A touch first reports this item to getHandler(), then still gets the normal EditText
	            // handling.
	            if (TextField.this.getHandler() != null)
					TextField.this.getHandler().scrollToItem((Item) self);
	            return super.onTouchEvent(event);
			}
		};
		editText.setTextColor(0xF0053868);
		editText.setText(defaultText);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		editText.setBackgroundResource(R.drawable.texteditbg);
		editText.setMinimumHeight(MIDlet.dpToPx(36));
		// Alpha 160 of 255 leaves the edit background partly transparent.
		if (editText.getBackground() != null)
			editText.getBackground().setAlpha(160);
		// setLabel(String) makes the label view, the first child of rootLayout
		if (label != null && !label.equals(""))
			setLabel(label);
		// Goes through setInputType(int) so that inputType and getInputType() stay in step with the input type.
		setInputType(editMode);
		// The label was added first, so it sits above getContainer(), which holds the editor.
		getContainer().addView(editText);
		rootLayout.addView(getContainer());
		rootLayout.invalidate();
	}
	
	public String getString()
	{
		return editText.getText().toString();		
	}
	
	public void setString(String textValue)
	{
		editText.setText(textValue);
	}
	
	public int getEditWidth()
	{
		return editText.getWidth();		
	}
	
	public void setInputType(int editMode)
	{
		editText.setInputType(editMode);
		this.inputType = editMode;
	}

	public int getInputType()
	{
		return this.inputType;
	}

	@Override
	public String getLabel()
	{
		return this.labelView != null ? this.labelView.getText().toString() : null;
	}

	@Override
	public void setLabel(String label)
	{
		if (this.labelView == null)
		{
			labelView = new TextView(MIDlet.a());
			labelView.setTextColor(0xF0000000);
			labelView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.rootLayout.addView(labelView, 0);
		}
		this.labelView.setText(label);
	}
	
	@Override
	public View getView()
	{
		return rootLayout;
	}

	@Override
	protected View getClickView()
	{
		return null;
	}
}
