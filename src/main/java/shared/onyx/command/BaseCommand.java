/*
 * Abstract base for menu entries that pairs a MenuCommand, which supplies the label, description
 * and icon, with a changeable CommandKind. The static menuCallback is the shared listener that
 * menus fire: it runs any MenuEntry value it gets and logs anything else. By default subclasses
 * are enabled, visible and report Flags.NEITHER as their action.
 */
package shared.onyx.command;

import shared.onyx.menu.Listener;
import shared.onyx.util.Flags;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

/**
 * Base class for commands - and menu entries!
 */
public abstract class BaseCommand implements MenuEntry {

	
	/**
	 * Calls execute with a null first argument and the entry itself, and logs exceptions instead
	 * of throwing them, so a failing command does not break the menu that dispatched it.
	 */
	public static Listener menuCallback = new Listener()
	{			
		@Override
		public void onAction(Object value) {
			try
			{
				if (value instanceof MenuEntry)
				{
					MenuEntry entry = (MenuEntry) value;
					entry.execute(null, entry);
				}
				else
				{
					Logger.logError("#IMenuCallback.ToCommand - not an instance of IAppCommand " + value);
				}
			}
			catch (Exception ex)
			{
				Logger.logErrorWithCause("#IMenuCallback.ToCommand", ex);
			}
		}
	};
	
	private CommandKind kind;
	private CommandKind initialKind;
	private MenuCommand helpInfo;
	
	/**
	 * Rejects a null helpInfo or a null icon path with a RuntimeException, so every constructed
	 * command has an icon path.
	 */
	public BaseCommand(MenuCommand helpInfo, CommandKind kind)
	{
		this.helpInfo  = helpInfo;
		this.kind      = kind;
		if (this.helpInfo == null)
			throw new RuntimeException("helpInfo must not be null!");
		if (this.helpInfo.getIconPath() == null)
			throw new RuntimeException("iconName must not be null!");
		
		// Records the starting kind, so getInitialKind still reports it after setKind has changed
		// the current kind.
		this.initialKind = kind;
	}
	
	public CommandKind getInitialKind() {
		return this.initialKind;
	}
	
	@Override
	public CommandKind getCommand() {
		return this.kind;
	}
	
	public void setKind(CommandKind kind)
	{
		this.kind = kind;
	}
	
	@Override
	public MenuCommand getCommandItem() {
		return helpInfo;
	}
	
	@Override
	public Flags getAction() {
		return Flags.NEITHER;
	}
	
	@Override
	public String getLabel() {
		// The constructor guarantees helpInfo is non-null, so the null branch is reached only if a
		// subclass overrides getCommandItem.
		if (getCommandItem() != null)
		{
			return getCommandItem().getLabel();
		}
		else
			return null;
	}

	@Override
	public String getDetail() {
		if (getCommandItem() != null)
		{
			return getCommandItem().getDescription();
		}
		else
			return null;
	}
	
	/**
	 * @return if this command is enabled
	 */
	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * @return if the command is visible
	 */
	public boolean isVisible()
	{
		return true;
	}
}
