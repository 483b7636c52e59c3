package shared.onyx.microedition.lcdui;

import javax.microedition.ui.FormWidget;
import shared.onyx.util.Callback;

/**
 * Given to a host together with a form: when the host has done the form's request it runs this,
 * which closes the form (FormWidget.dismiss()).
 */
public class FormCallback implements Callback
{
	private FormWidget form;

	public FormCallback(FormWidget form)
	{
		this.form = form;
	}

	public void run()
	{
		form.dismiss();
	}
}
