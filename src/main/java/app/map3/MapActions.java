/*
 * Supplies six menu commands that switch the 3D map between modes through Map3DView.setMode or
 * setZoomLevel. The last command executed is kept in active, and isEnabled greys out the active
 * command. Timed mode shows a DateTimeScreen in widget mode and forwards its date and time to the
 * view. It saves the widget area first, so any other mode can restore it through stopTimer, and
 * reset clears active and closes the timer.
 */
package app.map3;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.DisplayController;

import app.screens.DateTimeScreen;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.microedition.lcdui.WidgetSystemState;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

/**
 * Mode selection commands for the 3D map
 */
class MapActions implements LayerProvider {

	private DateTimeScreen timer = null;
	/** The widget area (its mode and page) before the timer's page was shown. */
	private WidgetSystemState widgetsBefore;
	private BaseCommand active;

	private BaseCommand realtimeAction = new BaseCommand(MenuCommand.BERG_3D, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectRealtime();
			active = this;
			return null;
		}

		// Unlike the others, realtime stays disabled while nothing is active, so it is unavailable
		// at start and after reset until another command runs.
		@Override
		public boolean isEnabled() {
			return active != null && active != this;
		}
	};

	private BaseCommand simulatedAction = new BaseCommand(MenuCommand.ANGLE, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectSimulated();
			active = this;
			return null;
		}

		@Override
		public boolean isEnabled() {
			return active != this;
		}
	};

	private BaseCommand timedAction = new BaseCommand(MenuCommand.SUN, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectTimed();
			active = this;
			return null;
		}

		@Override
		public boolean isEnabled() {
			return active != this;
		}
	};

	private BaseCommand navigationAction = new BaseCommand(MenuCommand.BINOCULARS, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectNavigation();
			active = this;
			return null;
		}

		@Override
		public boolean isEnabled() {
			return active != this;
		}
	};

	private BaseCommand resetAction = new BaseCommand(MenuCommand.ZOOM_NORMAL, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectMode(0);
			active = this;
			return null;
		}

		@Override
		public boolean isEnabled() {
			return active != this;
		}
	};

	private BaseCommand selectOneAction = new BaseCommand(MenuCommand.ZOOM_DETAIL, CommandKind.FIRST) {
		@Override
		public Object execute(TypedValue value, MenuEntry caller) {
			selectMode(1);
			active = this;
			return null;
		}

		@Override
		public boolean isEnabled() {
			return active != this;
		}

	};

	private Map3DView actions;

	MapActions(Map3DView actions) {
		this.actions = actions;
	}

	@Override
	public MenuEntry[] getLayers() {
		return new MenuEntry[] {
			realtimeAction,
			simulatedAction,
			timedAction,
			navigationAction,
			resetAction,
			selectOneAction
		};
	}

	/**
	 * Each of these mode switches sends (1, 0) and then a 1000 code. Navigation sends only (1, 2)
	 * and leaves the 1000 setting as it was.
	 */
	public void selectRealtime() {
		stopTimer();
		actions.setMode(1, 0);
		actions.setMode(1000, 0);
	}

	public void selectSimulated() {
		stopTimer();
		actions.setMode(1, 0);
		actions.setMode(1000, 1);
	}


	public void selectTimed() {
		startTimer();
		actions.setMode(1, 0);
		actions.setMode(1000, 2);
	}

	public void selectNavigation() {
		stopTimer();
		actions.setMode(1, 2);
	}

	/**
	 * m goes straight through as the zoom level; the reset command uses 0 and the detail command
	 * uses 1.
	 */
	public void selectMode(int m) {
		actions.setZoomLevel(m);
		return;
	}

	/**
	 * The screen is created once and reused. Date and time changes reach setDateTime, and any
	 * exception there is logged rather than thrown to the screen.
	 */
	private DateTimeScreen getTimer() {
		if (timer == null) {
			timer = new DateTimeScreen() {

				@Override
				public void onDateTimeChanged(int year, int month, int day,	int hour, int minute) {
					try {
						actions.setDateTime(year, month, day, hour, minute);
					} catch (Exception ex) {
						Logger.logErrorWithCause("#processDateTimeEvent", ex);
					}
				}

			};
		}
		return timer;
	}

	private void startTimer() {
		DateTimeScreen screen = getTimer();
		// State is saved only when the screen is not already shown, so choosing timed mode again
		// keeps the first saved state instead of saving the timer's own page.
		if (!screen.isDisplayed()) {
			widgetsBefore = DisplayController.getInstance((MIDlet) null).saveWidgetState();
		}
		screen.show();
		screen.showInWidgetMode();
	}

	void stopTimer() {
		// the timer's page goes, and the widget area its start opened is as it was before
		if (timer != null && timer.isDisplayed()) {
			timer.hide();
			DisplayController.getInstance((MIDlet) null).restoreWidgetState(widgetsBefore);
		}
	}

	public void reset() {
		stopTimer();
		active = null;
	}

}
