/*
 * String key-value store; CollapsibleGroup reads and writes its collapsed state through it.
 */
package shared.onyx.microedition.lcdui;

public interface PropertyStore
{
	public String getValue(String key);

	public void setValue(String key, String value);
}
