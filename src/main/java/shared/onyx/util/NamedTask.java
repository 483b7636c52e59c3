/*
 * Runnable that calls the subclass's execute and reports any Exception through Log2, prefixed with
 * the task name, instead of letting it escape run.
 */
package shared.onyx.util;

import shared.onyx.logging.Log2;

public abstract class NamedTask implements Runnable {
	private String name;

	public NamedTask(String name)
	{
		this.name = name;
	}

	@Override
	public void run()
	{
		try
		{
			execute();
		}
		catch (Exception e)
		{
			Log2.report(name + " " + e.getMessage(),e);
		}
	}

	protected abstract void execute() throws Exception;

}
