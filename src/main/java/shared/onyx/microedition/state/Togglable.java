/*
 * Contract for enabled and selected state with boolean-returning setters, plus focus and expansion
 * queries.
 */
package shared.onyx.microedition.state;

public interface Togglable
{
	public boolean setEnabled(boolean enabled);
	public boolean isEnabled();

	public boolean setSelected(boolean selected);
	public boolean isSelected();

	public boolean isFocused();
	public boolean isExpanded();
}
