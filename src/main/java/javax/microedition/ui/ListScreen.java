package javax.microedition.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;
import onyx.microedition.lcdui.SearchableBar;
import shared.onyx.lang.StringTable;
import shared.onyx.util.LayoutParams;
import shared.onyx.ui.CommandMenu;
import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetProvider;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

/**
 * A list shown either as a widget inside a SearchableBar or inside its own AlertDialog. Exactly
 * one of bar and dialog is set, and exactly one of the adapters itemAdapter and expandableAdapter.
 */
public class ListScreen implements Choice, Displayable, WidgetProvider {
	public static final Command SELECT_COMMAND = new Command("Select", 1, 0);
	public static final Command CHANGE_LAYOUT_COMMAND = new Command(StringTable.changeLayout, 1, 122);
	public static final Command CHANGE_ORDER_COMMAND = new Command(StringTable.changeOrder, 1, 123);
	private boolean itemsSelectable;
	private Form.b_2 titleView;
	private boolean titleAttached;
	private boolean keepOpen;
	private PanelPresenter panelPresenter;
	private ListView listView = null;
	private ItemAdapter itemAdapter = null;
	private ExpandableMenuAdapter expandableAdapter = null;
	private Vector<Command> commands = new Vector<Command>();
	private Vector<Command> hiddenCommands = new Vector<Command>();
	private Command selectCommand = ListScreen.SELECT_COMMAND;
	private int selectedIndex = -1;
	private Command backCommand = Displayable.BACK_COMMAND;
	private boolean firstCreate = true;
	private ListScreen self = this;
	private CommandListener listener = new CommandListener() {
		@Override
		public void commandAction(Command command, Displayable source) {
			((ListScreen) source).getSelectedIndex();
		}
	};
	private String title;
	private Visualisation visualisationMode;
	private ViewGroup bar;
	private a_2 dialog;
	private int listType;

	/**
	 * Flag bits: 0x10 shows the list as a widget, 0x20 adds a search box, 0x40 a search button,
	 * and 0x100 moves key focus to search. The low four bits pick the list type; for example 0x32
	 * gives an on-screen list with search box and multiple choice.
	 */
	public ListScreen(String title, int flags) {
		this.title = title;
		boolean onScreen = (flags & 0x10) != 0;
		boolean showSearchButton = (flags & 0x40) != 0;
		boolean addSearchBox = (flags & 0x20) != 0;
		int reservedFlag = flags & 0x80;
		boolean focusSearchKey = (flags & 0x100) != 0;
		if (onScreen) {
			visualisationMode = Visualisation.displayAsWidget.withFlags(flags);
			bar = new SearchableBar(title, addSearchBox, focusSearchKey, showSearchButton, this) {
				@Override
				public boolean openMenu() {
					// Unless a subclass handles the menu in handleMenu(), it shows every command except
					// those of type 8.
					if (!ListScreen.this.self.handleMenu()) {
						ListScreen.this.a(StringTable.commands, ListScreen.this.getCommands(8, true));
					}
					return true;
				}

				@Override
				public void onQueryChanged(String query) {
					ListScreen.this.self.onQueryChanged(query);
				}

				@Override
				public void setAlignment(Alignment alignment) {
					ListScreen.this.self.setAlignment(alignment);
				}

				@Override
				public String getIconName() {
					return ListScreen.this.getIconName();
				}
			};
			// With the bar present this only turns the bar's ticker off; no dialog title is
			// created.
			setTicker(null);
		} else {
			visualisationMode = Visualisation.none;
			dialog = new a_2(title);
		}
		// the lower four bits select the list type
		listType = flags & 0xf;

		// Type 5 uses an expandable list with the ExpandableMenuAdapter, so itemAdapter stays null and calls that only
		// use itemAdapter, such as inserting at an index, have no effect there.
		if (5 == listType) {
			b_2 listview = new b_2(MIDlet.a());
			// When the user clicks an item, the expandable adapter is triggered.
			expandableAdapter = new ExpandableMenuAdapter(MIDlet.a(), listview) {
				@Override
				protected void onIconButtonClick(int position, View view) {
					ListScreen.this.selectedIndex = position;
					ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
					if (itemHolder != null)
						ListScreen.this.c(itemHolder);
				}
			};
			listview.setAdapter(expandableAdapter);
			listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listview.setItemsCanFocus(false);
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setGroupIndicator(null);  // Hide the group indicator.
			this.listView = listview;
		} else {
			// create adapter
			listView = new c(MIDlet.a());
			// Keeps key focus on the search field rather than the list.
			if (focusSearchKey)
				listView.setFocusable(false);

			itemAdapter = new ItemAdapter(MIDlet.a(), listView) {
				@Override
				protected void onIconButtonClick(int position, View view) {
					ListScreen.this.selectedIndex = position;
					ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
					if (itemHolder != null)
						ListScreen.this.c(itemHolder);
				}
			};
			listView.setAdapter(itemAdapter);
			listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listView.setItemsCanFocus(false);

			switch (listType) {
				case 1:
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					break;
				case 2:
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					break;
				case 3:
					listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					break;
				default:
					break;
			}
		}

		listView.setSelector(R.drawable.list_selector);
		listView.setBackgroundColor(0xffdfdfdf);

		listView.setBackgroundResource(R.drawable.gradient_box_nocorner_tabcontroller);
		// A zero cache hint keeps the list from painting a solid colour over its drawable
		// background while scrolling.
		listView.setCacheColorHint(0);

		selectCommand = ListScreen.SELECT_COMMAND;

		// Without a dialog the list lives in the bar and the activity owns its context menu.
		if (null == dialog) {
			a(bar);
			bar.addView(listView);
			((Activity) MIDlet.a()).registerForContextMenu(listView);
		}
		else {
			dialog.setView(listView);
			dialog.registerForContextMenu(listView);
		}
	}

	public void refresh() {
		listView.invalidateViews();
	}

	@Override
	public void showAsPanel(Displayable dialogHost, int layoutMode, LayoutParams layoutParams) {
		if (panelPresenter == null) panelPresenter = new PanelPresenter(this);
		panelPresenter.show(dialogHost, layoutMode, layoutParams);
	}

	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	@Override
	public void hidePanel() {
		if (panelPresenter != null)
			panelPresenter.hide();
	}

	/**
	 * Resolves the command a touch should run, falling back to the default selectCommand whenever there is
	 * no item.
	 */
	private Command a(ItemHolder holder, int x) {
		if (holder == null || holder.owner == null)
			return selectCommand;
		return a(holder.owner, x);
	}

	private Command a(MenuNode group, int x) {
		if (group == null || group.source == null)
			return selectCommand;
		return a(group.source, x);
	}

	/**
	 * The item's own option runs only when the touch x lies below item.icon.getWidth(); any other touch,
	 * and any missing part, yields selectCommand.
	 */
	private Command a(ListItem item, int x) {
		if (null == item || null == item.activeOption || null == item.icon || x >= item.icon.getWidth())
			return selectCommand;
		return item.activeOption;
	}

	/**
	 * Menu for one item: the list's commands not of type 8, followed by the item's own commands.
	 */
	private Vector<Command> a(ItemHolder holder) {
		Vector<Command> fixedCommands = getCommands(8, false);
		if (holder == null || holder.owner == null || holder.owner.options == null)
			return fixedCommands;
		for (Command cmd : holder.owner.options)
			fixedCommands.addElement(cmd);
		return fixedCommands;
	}

	private String b(ItemHolder holder) {
		return (holder == null || holder.owner == null) ? "" : holder.owner.getName();
	}

	/**
	 * With exclude false this returns the commands of the given type, with exclude true all
	 * others; b(8, true) leaves out type 8.
	 */
	public Vector<Command> getCommands(int type, boolean exclude) {
		Vector<Command> result = new Vector<Command>();
		for (Command command : commands) {
			if (((command.primary == type) == !exclude))
				result.addElement(command);
		}
		return result;
	}

	/**
	 * An empty command list does nothing. A single command runs at once, except in type 5 lists,
	 * which always show the menu.
	 */
	private void a(String title, Vector<Command> allCommands) {
		int size = allCommands.size();
		if (size > 0) {
			if (size <= 1 && listType != 5)
				b(allCommands.firstElement(), self);
			else {
				CommandMenu.showMenu(title, allCommands, self, self.listener);
			}
		}
	}

	private void c(ItemHolder holder) {
		a("'" + b(holder) + "'", a(holder));
	}

	@Override
	public int appendWithSubText(String text, String subText, Image icon) {
		return appendItem(new ListItem(text, icon, subText));
	}

	@Override
	public int append(String text, Image icon) {
		return appendItem(new ListItem(text, icon));
	}

	/**
	 * Once a type 8 command has been added, every later item is made selectable. Returns 0 when no
	 * adapter exists.
	 */
	public int appendItem(ListItem item) {
		if (itemsSelectable)
			item.selectable = true;
		if (itemAdapter != null)
			return itemAdapter.addEntry(item);
		if (expandableAdapter != null)
			return expandableAdapter.addEntry(item);
		return 0;
	}

	/**
	 * Only the flat list supports setting an item; a type 5 list returns 0 and adds nothing.
	 */
	public int setItem(int index, ListItem item) {
		if (itemsSelectable)
			item.selectable = true;
		if (itemAdapter != null)
			return itemAdapter.setEntry(index, item);
		return 0;
	}

	public void removeItem(ListItem item) {
		if (itemAdapter != null)
			itemAdapter.removeEntry(item);
	}

	public void delete(int index) {
		if (itemAdapter != null)
			itemAdapter.delete(index);
		else if (expandableAdapter != null)
			expandableAdapter.delete(index);
	}

	@Override
	public void deleteAll() {
		if (itemAdapter != null)
			itemAdapter.deleteAll();
		else if (expandableAdapter != null)
			expandableAdapter.deleteAll();
	}

	@Override
	public boolean isShown() {
		if (null == dialog)
			return bar.isShown();
		else
			return dialog.isShowing();
	}

	/** The displayable open as a dialog now, else null. */
	public Displayable getPopup() {
		return MIDlet.b_4;
	}

	@Override
	public Widget getWidget() {
		return (bar instanceof Widget) ? (Widget) bar : null;
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public ListItem getItem(int index) {
		if (itemAdapter != null) {
			return itemAdapter.items.get(index).source;
		}
		if (expandableAdapter != null) {
			return expandableAdapter.getEntry(index);
		}
		return null;
	}

	@Override
	public String getString(int index) {
		if (itemAdapter != null) {
			return itemAdapter.items.get(index).name;
		}
		if (expandableAdapter != null)
			return expandableAdapter.getString(index);
		return null;
	}

	public void insert(int index, String text, Image icon) {
		if (itemAdapter != null)
			itemAdapter.insertAt(index, text, icon);

		else if (expandableAdapter != null)
			expandableAdapter.insertAt(index, text, icon);
	}

	@Override
	public void set(int index, String text, Image icon) {
		if (itemAdapter != null)
			itemAdapter.set(index, text, icon);

		else if (expandableAdapter != null)
			expandableAdapter.set(index, text, icon);
	}

	/**
	 * In multiple choice mode each item keeps its own flag; otherwise only the last touched
	 * position counts as selected.
	 */
	@Override
	public boolean isSelected(int index) {
		if (listType == 2)
			return self.itemAdapter.items.get(index).selected;
		else
			return selectedIndex == index;
	}

	public void removeCommand(Command command) {
		if (commands.remove(command) && dialog != null)
			dialog.b();
	}

	/**
	 * Null throws and a command already known is ignored. Type 8 makes later items selectable.
	 */
	public void addCommand(Command command) {
		if (command == null)
			throw new NullPointerException();
		if (!commands.contains(command)) {
			// back, cancel and exit commands are not listed but used for the back key
			if (command.primary != 3 && command.primary != 2 && command.primary != 7) {
				if (command.primary == 8)
					itemsSelectable = true;
				commands.add(command);
			} else {
				this.backCommand = command;
			}

			if (dialog != null)
				dialog.b();
			listView.invalidate();
		}

	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public void setSelectCommand(Command command) {
		this.selectCommand = command;
	}

	/**
	 * For grouped lists expandableAdapter.findPosition returns the group position in slot 0, or -1 for an unknown index, in
	 * which case nothing is selected.
	 */
	public void scrollTo(int index, boolean expand) {
		if (itemAdapter != null)
			this.listView.setSelection(index);
		else if (expandableAdapter != null) {
			b_2 groupedView = (b_2) this.listView;
			int[] position = expandableAdapter.findPosition(index);
			if (position[0] != -1) {
				if (expand)
					groupedView.expandGroup(position[0]);
				this.listView.setSelection(position[0]);
			}
		}
		this.listView.postInvalidate();
	}

	@Override
	public void setSelectedIndex(int index, boolean selected) {
		// A programmatic selection sets the current position only when there is at most one
		// command.
		if (selected && commands.size() <= 1) {
			selectedIndex = index;
		}

		scrollTo(index, false);
	}

	/**
	 * On the bar only an on/off flag is passed on. In dialog mode the title view exists once titleAttached
	 * is set; before that, a title view is created and attached.
	 */
	@Override
	public void setTicker(Ticker ticker) {
		if (bar instanceof SearchableBar)
			((SearchableBar) bar).setTicker(ticker != null);
		else if (titleAttached)
			titleView.setTicker(ticker);
		else {
			this.titleView = new Form.b_2(title);
			if (null != dialog) {
				dialog.setCustomTitle(titleView);
				titleAttached = true;
			}
		}
	}

	@Override
	public int size() {
		return listView.getCount();
	}

	public void setTitle(String content) {
		if (dialog != null)
			dialog.setTitle(content);
	}

	@Override
	public void close() {
		if (dialog != null)
			dialog.a();
		else if (bar instanceof Widget)
			((Widget) bar).hide();
	}

	@Override
	public Object getView() {
		return (dialog != null) ? dialog : bar;
	}

	@Override
	public Object getContentView() {
		return listView;
	}

	/**
	 * Nothing runs without a listener. The layout and order commands never reach the listener;
	 * they close the view instead. Exceptions from the listener are swallowed here.
	 */
	private void b(Command command, Displayable source) {
		if (listener != null) {
			try {
				if (command == CHANGE_LAYOUT_COMMAND) {
					m();
				} else if (command == CHANGE_ORDER_COMMAND) {
					m();
				} else {
					listener.commandAction(command, source);
				}
			} catch (Exception exc) {
				// errors of the listener are ignored
			}
		}
	}

	/**
	 * The toast tells the user the view must be opened again to see the change.
	 */
	private void m() {
		close();
		Toast.makeText(MIDlet.a, "Für die Änderung ist die Ansicht erneut zu öffnen.", Toast.LENGTH_LONG).show();
	}

	public void setVisualisationMode(Visualisation visualisationMode) {
		this.visualisationMode = visualisationMode;
	}

	@Override
	public Visualisation getVisualisationMode() {
		return visualisationMode;
	}

	@Override
	public String getWidgetId() {
		return this.getClass().getName();
	}

	public void present(PresentCallback callback) {
		PanelPresenter.present(this, callback);
	}

	public void dismiss() {
		PanelPresenter.dismiss(this);
	}

	/**
	 * Valid only in dialog mode; dialog is null when flag 0x10 was set.
	 */
	@Override
	public void showAsDialog() {
		dialog.show();
	}

	@Override
	public void hideDialog() {
		dialog.a();
	}

	/**
	 * Hooks with empty defaults for subclasses. handleMenu() returning false lets the bar's menu key show
	 * the commands.
	 */
	public void setFont(int index, Font value) {
	}

	public void a(ViewGroup group) {
	}

	public void onQueryChanged(String query) {
	}

	public void setAlignment(Alignment alignment) {
	}

	public void c(String text) {
	}

	public void e(int layoutMode) {
	}

	public boolean handleMenu() {
		return false;
	}

	public Ticker getTicker() {
		return null;
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Expandable list that remembers the x of the last touch, so clicks can tell the right quarter
	 * from the rest.
	 */
	private class b_2 extends ExpandableListView {
		int touchX = 0;

		public b_2(Context context) {
			super(context);
			super.setOnItemLongClickListener(
					// long touch opens the options of the item
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
							ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
							if (itemHolder != null) {
								b_2.this.a(itemHolder);
								// A holder index of -1 leaves the current position unchanged.
								if (itemHolder.id != -1)
									ListScreen.this.selectedIndex = itemHolder.id;
							}
							return true;
						}
					});

			super.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long id) {
					// An id of -1 means no stable id, so the group position is used.
					ListScreen.this.selectedIndex = (id == -1L) ? pos : (int) id;

					if (ListScreen.this.listType == 5) {
						// a touch in the right quarter opens the options
						int width = view.getWidth();
						// The right quarter starts at three quarters of the width: for a 400 pixel
						// row, touches beyond x 300 open the options.
						int sensitivityRadius = width - (width / 4);
						if (b_2.this.touchX > sensitivityRadius) {
							ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
							if (itemHolder != null)
								b_2.this.a(itemHolder);
							return true;
						} else if (ListScreen.this.expandableAdapter.getGroupCount() > pos) {
							MenuNode group = (MenuNode) ListScreen.this.expandableAdapter.getGroup(pos);
							if (group.subItems == null) {
								// a group without children runs its command at once
								ListScreen.this.b(ListScreen.this.a(group, b_2.this.touchX), ListScreen.this.self);
								return true;
							}
						}
					}
					// Returning false lets the list expand or collapse the group as usual.
					return false;
				}
			});

			super.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
					ListScreen.this.selectedIndex = (id != -1L) ? (int) id : childPos;
					if (ListScreen.this.listType == 5) {
						int width = view.getWidth();
						int sensitivityRadius = width - (width / 4);
						ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
						if (b_2.this.touchX > sensitivityRadius) {
							if (itemHolder != null)
								b_2.this.a(itemHolder);
						} else {
							ListScreen.this.b(ListScreen.this.a(itemHolder, b_2.this.touchX), ListScreen.this.self);
						}
					}

					return false;
				}
			});
		}

		public void a(ItemHolder holder) {
			ListScreen.this.self.c(holder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Stored before the base class handles the event, so the click handlers see the x of
			// the touch that caused the click.
			if (event != null)
				touchX = (int) event.getX();
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Flat list used for every type except 5; it records the touch x like b_2.
	 */
	private class c extends ListView {

		int touchX = 0;

		public c(Context context) {
			super(context);

			super.setOnItemLongClickListener(
					// long touch opens the options of the item
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
							ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
							// the position first: a single option runs at once, on this item
							ListScreen.this.selectedIndex = pos;
							if (itemHolder != null)
								c.this.a(itemHolder);
							return true;
						}
					});

			super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Types 1 and 3 split touches into options and a direct command, type 2
					// toggles the item's flag, and other types run the default command.
					if (ListScreen.this.listType == 3 || ListScreen.this.listType == 1) {
						// a touch in the right quarter opens the options
						int width = view.getWidth();
						int sensitivityRadius = width - (width / 4);
						ListScreen.this.selectedIndex = pos;
						ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
						if (c.this.touchX > sensitivityRadius) {
							if (itemHolder != null)
								c.this.a(itemHolder);
						} else {
							ListScreen.this.b(ListScreen.this.a(itemHolder, c.this.touchX), ListScreen.this.self);
						}
					} else if (ListScreen.this.listType == 2) {
						ListScreen.this.self.itemAdapter.items.get(pos).selected = !ListScreen.this.self.itemAdapter.items.get(pos).selected;
						ListScreen.this.itemAdapter.notifyDataSetChanged();
					} else if (ListScreen.this.listener != null) {
						ListScreen.this.selectedIndex = pos;
						ListScreen.this.b(ListScreen.this.selectCommand, ListScreen.this.self);
					}
					// The touched position is recorded in every mode, type 2 included.
					ListScreen.this.selectedIndex = pos;
				}
			});
		}

		public void a(ItemHolder holder) {
			ListScreen.this.self.c(holder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event != null)
				touchX = (int) event.getX();
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Dialog host for lists not shown as widgets. Its title view is created before setTicker, so
	 * that call reaches the title.
	 */
	private class a_2 extends AlertDialog {
		public a_2(String title) {
			super(MIDlet.a());

			setInverseBackgroundForced(true);
			setIcon(0); // Empty icon
			ListScreen.this.titleView = new Form.b_2(ListScreen.this.title);
			setCustomTitle(ListScreen.this.titleView);
			ListScreen.this.titleAttached = true;
			ListScreen.this.setTicker(null);
			setCancelable(true);
		}

		@Override
		protected void onCreate(Bundle bundle) {
			// The base onCreate runs only once per list, even when the dialog is shown again; the
			// command buttons are rebuilt every time.
			if (ListScreen.this.firstCreate) {
				ListScreen.this.firstCreate = false;
				super.onCreate(bundle);
			}
			b();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// With more than one command, regaining focus clears the selection so no stale
			// position is used.
			if (hasFocus && ListScreen.this.commands.size() > 1)
				ListScreen.this.selectedIndex = -1;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back runs the back command first; the base class then cancels the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				ListScreen.this.b(ListScreen.this.backCommand, ListScreen.this.self);
			return super.onKeyDown(keyCode, event);
		}

		private void b() {
			// hiddenCommands keeps what MenuDialogs.showButtons returns; a callback with a null command shows it as the commands
			// menu.
			ListScreen.this.hiddenCommands =
					MenuDialogs.showButtons(this, ListScreen.this.commands, ListScreen.this.backCommand,
							new CommandListener() {
								@Override
								public void commandAction(Command command, Displayable source) {
									if (null == command)
										ListScreen.this.a(StringTable.commands, ListScreen.this.hiddenCommands);
									else
										ListScreen.this.b(command, ListScreen.this.self);
								}
							});
		}

		/**
		 * Always closes, unlike dismiss below.
		 */
		public void a() {
			if (ListScreen.this.titleView != null)
				ListScreen.this.titleView.setTicker(null);
			super.dismiss();
		}

		@Override
		public void dismiss() {
			// Ordinary dismiss requests are ignored while commands exist or keep open is set, so
			// the list stays until a() closes it.
			if (!ListScreen.this.keepOpen && ListScreen.this.commands.size() == 0)
				a();
		}


		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			// Only q views build their own context menu.
			if (view instanceof ContextMenuHost)
				((ContextMenuHost) view).onCreateContextMenu(menu, view, menuInfo);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			return true;
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			return true;
		}
	}
}
