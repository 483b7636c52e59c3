package shared.onyx.menu;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;

/**
 * Menu item definition.
 * 
 */
public class MenuItemDef {

	private String name;
	private shared.onyx.util.MenuEntry action;
	private Checker checker;
	private Object tag;
	/**
	 * Read only when the action is first created; later setStyle calls do not change it.
	 */
	private CommandKind style = CommandKind.FIRST;
	private String label;
	private String subtitle;
	private Listener listener;
	private MenuCommand resource;

	/**
	 * Creates a menu item with an icon.
	 * 
	 * @param label
	 * @param subtitle
	 * @param listener
	 */
	public MenuItemDef(String label, String subtitle, Listener listener) {
		this.label = label;
		this.subtitle = subtitle;
		this.listener = listener;
	}

	/**
	 * Creates a menu item from a command.
	 * 
	 * @param resource
	 * @param listener
	 */
	public MenuItemDef(MenuCommand resource, Listener listener) {
		this(resource.getLabel(), resource.getIconPath(), listener);
		setName(resource.getDescription());
		this.resource = resource;
	}

	public MenuItemDef setChecker(Checker checker) {
		this.checker = checker;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Listener getListener() {
		return listener;
	}

	/**
	 * Sets the listener of this item.
	 * 
	 * @param listener
	 * @return this
	 */
	public MenuItemDef setListener(Listener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Sets the style of the command created for this item.
	 * 
	 * @param style
	 * @return this
	 */
	public MenuItemDef setStyle(CommandKind style) {
		this.style = style;
		return this;
	}

	/**
	 * Created once and cached: later calls return the first action whatever context they pass.
	 * Returns null while no action exists and context is null.
	 */
	public shared.onyx.util.MenuEntry getOrCreateAction(MenuCommand context) {
		if (action == null && context != null) {
			final MenuItemDef self = this;
			action = new BaseCommand(context, style) {

				@Override
				public Object execute(TypedValue param, shared.onyx.util.MenuEntry selection) {
					// The listener is looked up at execution time, so setListener after creation
					// still takes effect.
					if (self.getListener() != null) {
						self.getListener().onAction(self);
					}
					return null;
				}
			};
		}
		return action;
	}

	public Checker getChecker() {
		return checker;
	}

	public String getAction() {
		return name;
	}

	/**
	 * Stores the action name on the item.
	 * 
	 * @param action
	 * @return this
	 */
	public MenuItemDef setName(String action) {
		this.name = action;
		return this;
	}

	/**
	 * Returns true only when the checked state flips; a failing checker is logged, leaves the
	 * entry unchanged and counts as no change.
	 */
	public boolean updateChecked(MenuEntry entry) {
		if (getChecker() != null) {
			try {
				boolean newChecked = getChecker().check();
				boolean changed = newChecked != entry.isChecked();
				entry.setChecked(newChecked);
				return changed;
			} catch (Exception e) {
				Logger.logErrorWithCause("Hidden check for item \"" + this
						+ "\" failed!", e);
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "MenuItemDef(" + getLabel() + ")";
	}

	/**
	 * MenuList stores a cached native sub item here, so the tag must be null or of that type when
	 * used as a sub item.
	 */
	public MenuItemDef setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Returns the command behind this item.
	 * 
	 * @return command
	 */
	public MenuCommand getResource() {
		return resource;
	}

}
