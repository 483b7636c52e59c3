/*
 * Base for text checks: subclasses implement validate and record failure messages through
 * setError.
 */
package shared.onyx.util;

public abstract class Validator
{
	private String error;

	public abstract boolean validate(String value);

	protected void setError(String error)
	{
		this.error = error;
	}

}
