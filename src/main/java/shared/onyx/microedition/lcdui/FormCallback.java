package shared.onyx.microedition.lcdui;

import javax.microedition.ui.aa;
import shared.onyx.util.Callback;

/**
 * Given to a host together with a form: when the host has done the form's request it runs this,
 * which closes the form (aa.m()).
 */
public class FormCallback implements Callback
{
	private aa form;

	public FormCallback(aa form)
	{
		this.form = form;
	}

	public void run()
	{
		form.m();
	}
}
