/*
 * Builds four menu commands that each switch the owning map view to one route mode and then record
 * themselves as the active command. Every mode calls setRouteMode with 1000 as the first argument
 * and a mode index from 0 to 3 as the second. Each command's isEnabled compares against the shared
 * activeCommand field, so the command last run is greyed out while the others stay available.
 * getLayers hands three of these commands to the menu as entries.
 */
package app.map3;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

class CommandHandler implements LayerProvider
	{
	private BaseCommand firstModeAction;
	private BaseCommand secondModeAction;
	private BaseCommand thirdModeAction;
	private BaseCommand fourthModeAction;
	/**
	 * Shared by all four anonymous commands: whichever one executed last sets it, and every
	 * isEnabled check reads it; it is null until the first execute.
	 */
	private BaseCommand activeCommand;
	private MapVtm owner;

	public CommandHandler(MapVtm owner)
		{
		this.owner = owner;
		
		firstModeAction = new BaseCommand(MenuCommand.VECTOR_A, CommandKind.FIRST)
			{
			@Override
			public Object execute(TypedValue parameter, MenuEntry context)
				{
				app.map3.CommandHandler.this.setFirstMode();
				activeCommand = this;

				return null;
				}

			@Override
			public boolean isEnabled()
				{
				// Unlike the other three, this check also returns false while activeCommand is
				// still null, so this entry cannot be picked before some mode command has run.
				return activeCommand != null && activeCommand != this;
				}
			};
			
		secondModeAction = new BaseCommand(MenuCommand.VECTOR_B, CommandKind.FIRST)
		{
		@Override
		public Object execute(TypedValue parameter, MenuEntry context)
			{
			app.map3.CommandHandler.this.setSecondMode();
			activeCommand = this;

			return null;
			}

		@Override
		public boolean isEnabled()
			{
			return activeCommand != this;
			}
		};
		
		thirdModeAction = new BaseCommand(MenuCommand.VECTOR_C, CommandKind.FIRST)
		{
		@Override
		public Object execute(TypedValue parameter, MenuEntry context)
			{
			app.map3.CommandHandler.this.setThirdMode();
			activeCommand = this;

			return null;
			}

		@Override
		public boolean isEnabled()
			{
			return activeCommand != this;
			}
		};
		
		fourthModeAction = new BaseCommand(MenuCommand.VECTOR_D, CommandKind.FIRST)
		{
		@Override
		public Object execute(TypedValue parameter, MenuEntry context)
			{
			app.map3.CommandHandler.this.setFourthMode();
			activeCommand = this;

			return null;
			}

		@Override
		public boolean isEnabled()
			{
			return activeCommand != this;
			}
		};
		}
	
	@Override
	public MenuEntry[] getLayers()
		{
		return new MenuEntry[] { firstModeAction, secondModeAction, thirdModeAction };
		}

  public void setFirstMode()
    {
    // Mode index 0; the other setters differ only in this second argument (1, 2, 3). The commands
    // call them through the outer instance before updating activeCommand.
    this.owner.setRouteMode(1000, 0);
    }
  

  public void setSecondMode()
    {
    this.owner.setRouteMode(1000, 1);
    }

  public void setThirdMode()
    {
    this.owner.setRouteMode(1000, 2);
    }
  
  public void setFourthMode()
    {
    this.owner.setRouteMode(1000, 3);
    }
	}
