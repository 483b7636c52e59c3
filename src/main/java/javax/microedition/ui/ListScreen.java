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
 * one of t_2 and s_2 is set, and exactly one of the adapters e_3 and f_2.
 */
public class ListScreen implements Choice, Displayable, WidgetProvider {
	public static final Command SELECT_COMMAND = new Command("Select", 1, 0);
	public static final Command b_4 = new Command(StringTable.changeLayout, 1, 122);
	public static final Command c_3 = new Command(StringTable.changeOrder, 1, 123);
	private boolean j_2;
	private Form.b_2 p;
	private boolean r_2;
	private boolean w_2;
	private PanelPresenter y_2;
	private ListView d_3 = null;
	private ItemAdapter e_3 = null;
	private ExpandableMenuAdapter f_2 = null;
	private Vector<Command> g_2 = new Vector<Command>();
	private Vector<Command> i_2 = new Vector<Command>();
	private Command k_2 = ListScreen.SELECT_COMMAND;
	private int l = -1;
	private Command n_2 = Displayable.BACK_COMMAND;
	private boolean o = true;
	private ListScreen u = this;
	private CommandListener x_2 = new CommandListener() {
		@Override
		public void commandAction(Command command, Displayable source) {
			((ListScreen) source).getSelectedIndex();
		}
	};
	private String q_2;
	private Visualisation v_2;
	private ViewGroup t_2;
	private a_2 s_2;
	private int m_2;

	/**
	 * Flag bits: 0x10 shows the list as a widget, 0x20 adds a search box, 0x40 a search button,
	 * and 0x100 moves key focus to search. The low four bits pick the list type; for example 0x32
	 * gives an on-screen list with search box and multiple choice.
	 */
	public ListScreen(String title, int flags) {
		this.q_2 = title;
		boolean onScreen = (flags & 0x10) != 0;
		boolean showSearchButton = (flags & 0x40) != 0;
		boolean addSearchBox = (flags & 0x20) != 0;
		int reservedFlag = flags & 0x80;
		boolean focusSearchKey = (flags & 0x100) != 0;
		if (onScreen) {
			v_2 = Visualisation.displayAsWidget.withFlags(flags);
			t_2 = new SearchableBar(title, addSearchBox, focusSearchKey, showSearchButton, this) {
				@Override
				public boolean openMenu() {
					// Unless a subclass handles the menu in handleMenu(), it shows every command except
					// those of type 8.
					if (!ListScreen.this.u.handleMenu()) {
						ListScreen.this.a(StringTable.commands, ListScreen.this.getCommands(8, true));
					}
					return true;
				}

				@Override
				public void onQueryChanged(String query) {
					ListScreen.this.u.onQueryChanged(query);
				}

				@Override
				public void setAlignment(Alignment alignment) {
					ListScreen.this.u.setAlignment(alignment);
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
			v_2 = Visualisation.none;
			s_2 = new a_2(title);
		}
		// the lower four bits select the list type
		m_2 = flags & 0xf;

		// Type 5 uses an expandable list with the y adapter, so e_3 stays null and calls that only
		// use e_3, such as inserting at an index, have no effect there.
		if (5 == m_2) {
			b_2 listview = new b_2(MIDlet.a());
			// When the user clicks an item, the expandable adapter is triggered.
			f_2 = new ExpandableMenuAdapter(MIDlet.a(), listview) {
				@Override
				protected void onIconButtonClick(int position, View view) {
					ListScreen.this.l = position;
					ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
					if (itemHolder != null)
						ListScreen.this.c(itemHolder);
				}
			};
			listview.setAdapter(f_2);
			listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listview.setItemsCanFocus(false);
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setGroupIndicator(null);  // Hide the group indicator.
			this.d_3 = listview;
		} else {
			// create adapter
			d_3 = new c(MIDlet.a());
			// Keeps key focus on the search field rather than the list.
			if (focusSearchKey)
				d_3.setFocusable(false);

			e_3 = new ItemAdapter(MIDlet.a(), d_3) {
				@Override
				protected void onIconButtonClick(int position, View view) {
					ListScreen.this.l = position;
					ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
					if (itemHolder != null)
						ListScreen.this.c(itemHolder);
				}
			};
			d_3.setAdapter(e_3);
			d_3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			d_3.setItemsCanFocus(false);

			switch (m_2) {
				case 1:
					d_3.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					break;
				case 2:
					d_3.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					break;
				case 3:
					d_3.setChoiceMode(ListView.CHOICE_MODE_NONE);
					break;
				default:
					break;
			}
		}

		d_3.setSelector(R.drawable.list_selector);
		d_3.setBackgroundColor(0xffdfdfdf);

		d_3.setBackgroundResource(R.drawable.gradient_box_nocorner_tabcontroller);
		// A zero cache hint keeps the list from painting a solid colour over its drawable
		// background while scrolling.
		d_3.setCacheColorHint(0);

		k_2 = ListScreen.SELECT_COMMAND;

		// Without a dialog the list lives in the bar and the activity owns its context menu.
		if (null == s_2) {
			a(t_2);
			t_2.addView(d_3);
			((Activity) MIDlet.a()).registerForContextMenu(d_3);
		}
		else {
			s_2.setView(d_3);
			s_2.registerForContextMenu(d_3);
		}
	}

	public void refresh() {
		d_3.invalidateViews();
	}

	@Override
	public void showAsPanel(Displayable dialogHost, int layoutMode, LayoutParams layoutParams) {
		if (y_2 == null) y_2 = new PanelPresenter(this);
		y_2.show(dialogHost, layoutMode, layoutParams);
	}

	public void setKeepOpen(boolean keepOpen) {
		this.w_2 = keepOpen;
	}

	@Override
	public void hidePanel() {
		if (y_2 != null)
			y_2.hide();
	}

	/**
	 * Resolves the command a touch should run, falling back to the default k_2 whenever there is
	 * no item.
	 */
	private Command a(ItemHolder holder, int x) {
		if (holder == null || holder.owner == null)
			return k_2;
		return a(holder.owner, x);
	}

	private Command a(MenuNode group, int x) {
		if (group == null || group.source == null)
			return k_2;
		return a(group.source, x);
	}

	/**
	 * The item's own option runs only when the touch x lies below item.icon.d(); any other touch,
	 * and any missing part, yields k_2.
	 */
	private Command a(ListItem item, int x) {
		if (null == item || null == item.activeOption || null == item.icon || x >= item.icon.getWidth())
			return k_2;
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
		for (Command command : g_2) {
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
			if (size <= 1 && m_2 != 5)
				b(allCommands.firstElement(), u);
			else {
				CommandMenu.showMenu(title, allCommands, u, u.x_2);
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
		if (j_2)
			item.selectable = true;
		if (e_3 != null)
			return e_3.addEntry(item);
		if (f_2 != null)
			return f_2.addEntry(item);
		return 0;
	}

	/**
	 * Only the flat list supports setting an item; a type 5 list returns 0 and adds nothing.
	 */
	public int setItem(int index, ListItem item) {
		if (j_2)
			item.selectable = true;
		if (e_3 != null)
			return e_3.setEntry(index, item);
		return 0;
	}

	public void removeItem(ListItem item) {
		if (e_3 != null)
			e_3.removeEntry(item);
	}

	public void delete(int index) {
		if (e_3 != null)
			e_3.delete(index);
		else if (f_2 != null)
			f_2.delete(index);
	}

	@Override
	public void deleteAll() {
		if (e_3 != null)
			e_3.deleteAll();
		else if (f_2 != null)
			f_2.deleteAll();
	}

	@Override
	public boolean isShown() {
		if (null == s_2)
			return t_2.isShown();
		else
			return s_2.isShowing();
	}

	/** The displayable open as a dialog now, else null. */
	public Displayable getPopup() {
		return MIDlet.b_4;
	}

	@Override
	public Widget getWidget() {
		return (t_2 instanceof Widget) ? (Widget) t_2 : null;
	}

	@Override
	public int getSelectedIndex() {
		return l;
	}

	public ListItem getItem(int index) {
		if (e_3 != null) {
			return e_3.items.get(index).source;
		}
		if (f_2 != null) {
			return f_2.getEntry(index);
		}
		return null;
	}

	@Override
	public String getString(int index) {
		if (e_3 != null) {
			return e_3.items.get(index).name;
		}
		if (f_2 != null)
			return f_2.getString(index);
		return null;
	}

	public void insert(int index, String text, Image icon) {
		if (e_3 != null)
			e_3.insertAt(index, text, icon);

		else if (f_2 != null)
			f_2.insertAt(index, text, icon);
	}

	@Override
	public void set(int index, String text, Image icon) {
		if (e_3 != null)
			e_3.set(index, text, icon);

		else if (f_2 != null)
			f_2.set(index, text, icon);
	}

	/**
	 * In multiple choice mode each item keeps its own flag; otherwise only the last touched
	 * position counts as selected.
	 */
	@Override
	public boolean isSelected(int index) {
		if (m_2 == 2)
			return u.e_3.items.get(index).selected;
		else
			return l == index;
	}

	public void removeCommand(Command command) {
		if (g_2.remove(command) && s_2 != null)
			s_2.b();
	}

	/**
	 * Null throws and a command already known is ignored. Type 8 makes later items selectable.
	 */
	public void addCommand(Command command) {
		if (command == null)
			throw new NullPointerException();
		if (!g_2.contains(command)) {
			// back, cancel and exit commands are not listed but used for the back key
			if (command.primary != 3 && command.primary != 2 && command.primary != 7) {
				if (command.primary == 8)
					j_2 = true;
				g_2.add(command);
			} else {
				this.n_2 = command;
			}

			if (s_2 != null)
				s_2.b();
			d_3.invalidate();
		}

	}

	public void setCommandListener(CommandListener listener) {
		this.x_2 = listener;
	}

	public void setSelectCommand(Command command) {
		this.k_2 = command;
	}

	/**
	 * For grouped lists f_2.findPosition returns the group position in slot 0, or -1 for an unknown index, in
	 * which case nothing is selected.
	 */
	public void scrollTo(int index, boolean expand) {
		if (e_3 != null)
			this.d_3.setSelection(index);
		else if (f_2 != null) {
			b_2 groupedView = (b_2) this.d_3;
			int[] position = f_2.findPosition(index);
			if (position[0] != -1) {
				if (expand)
					groupedView.expandGroup(position[0]);
				this.d_3.setSelection(position[0]);
			}
		}
		this.d_3.postInvalidate();
	}

	@Override
	public void setSelectedIndex(int index, boolean selected) {
		// A programmatic selection sets the current position only when there is at most one
		// command.
		if (selected && g_2.size() <= 1) {
			l = index;
		}

		scrollTo(index, false);
	}

	/**
	 * On the bar only an on/off flag is passed on. In dialog mode the title view exists once r_2
	 * is set; before that, a title view is created and attached.
	 */
	@Override
	public void setTicker(Ticker ticker) {
		if (t_2 instanceof SearchableBar)
			((SearchableBar) t_2).setTicker(ticker != null);
		else if (r_2)
			p.setTicker(ticker);
		else {
			this.p = new Form.b_2(q_2);
			if (null != s_2) {
				s_2.setCustomTitle(p);
				r_2 = true;
			}
		}
	}

	@Override
	public int size() {
		return d_3.getCount();
	}

	public void setTitle(String content) {
		if (s_2 != null)
			s_2.setTitle(content);
	}

	@Override
	public void close() {
		if (s_2 != null)
			s_2.a();
		else if (t_2 instanceof Widget)
			((Widget) t_2).hide();
	}

	@Override
	public Object getView() {
		return (s_2 != null) ? s_2 : t_2;
	}

	@Override
	public Object getContentView() {
		return d_3;
	}

	/**
	 * Nothing runs without a listener. The layout and order commands never reach the listener;
	 * they close the view instead. Exceptions from the listener are swallowed here.
	 */
	private void b(Command command, Displayable source) {
		if (x_2 != null) {
			try {
				if (command == b_4) {
					m();
				} else if (command == c_3) {
					m();
				} else {
					x_2.commandAction(command, source);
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
		this.v_2 = visualisationMode;
	}

	@Override
	public Visualisation getVisualisationMode() {
		return v_2;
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
	 * Valid only in dialog mode; s_2 is null when flag 0x10 was set.
	 */
	@Override
	public void showAsDialog() {
		s_2.show();
	}

	@Override
	public void hideDialog() {
		s_2.a();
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
		int a = 0;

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
									ListScreen.this.l = itemHolder.id;
							}
							return true;
						}
					});

			super.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long id) {
					// An id of -1 means no stable id, so the group position is used.
					ListScreen.this.l = (id == -1L) ? pos : (int) id;

					if (ListScreen.this.m_2 == 5) {
						// a touch in the right quarter opens the options
						int width = view.getWidth();
						// The right quarter starts at three quarters of the width: for a 400 pixel
						// row, touches beyond x 300 open the options.
						int sensitivityRadius = width - (width / 4);
						if (b_2.this.a > sensitivityRadius) {
							ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
							if (itemHolder != null)
								b_2.this.a(itemHolder);
							return true;
						} else if (ListScreen.this.f_2.getGroupCount() > pos) {
							MenuNode group = (MenuNode) ListScreen.this.f_2.getGroup(pos);
							if (group.subItems == null) {
								// a group without children runs its command at once
								ListScreen.this.b(ListScreen.this.a(group, b_2.this.a), ListScreen.this.u);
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
					ListScreen.this.l = (id != -1L) ? (int) id : childPos;
					if (ListScreen.this.m_2 == 5) {
						int width = view.getWidth();
						int sensitivityRadius = width - (width / 4);
						ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
						if (b_2.this.a > sensitivityRadius) {
							if (itemHolder != null)
								b_2.this.a(itemHolder);
						} else {
							ListScreen.this.b(ListScreen.this.a(itemHolder, b_2.this.a), ListScreen.this.u);
						}
					}

					return false;
				}
			});
		}

		public void a(ItemHolder holder) {
			ListScreen.this.u.c(holder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Stored before the base class handles the event, so the click handlers see the x of
			// the touch that caused the click.
			if (event != null)
				a = (int) event.getX();
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Flat list used for every type except 5; it records the touch x like b_2.
	 */
	private class c extends ListView {

		int a = 0;

		public c(Context context) {
			super(context);

			super.setOnItemLongClickListener(
					// long touch opens the options of the item
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
							ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
							// the position first: a single option runs at once, on this item
							ListScreen.this.l = pos;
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
					if (ListScreen.this.m_2 == 3 || ListScreen.this.m_2 == 1) {
						// a touch in the right quarter opens the options
						int width = view.getWidth();
						int sensitivityRadius = width - (width / 4);
						ListScreen.this.l = pos;
						ItemHolder itemHolder = (view == null) ? null : (ItemHolder) view.getTag();
						if (c.this.a > sensitivityRadius) {
							if (itemHolder != null)
								c.this.a(itemHolder);
						} else {
							ListScreen.this.b(ListScreen.this.a(itemHolder, c.this.a), ListScreen.this.u);
						}
					} else if (ListScreen.this.m_2 == 2) {
						ListScreen.this.u.e_3.items.get(pos).selected = !ListScreen.this.u.e_3.items.get(pos).selected;
						ListScreen.this.e_3.notifyDataSetChanged();
					} else if (ListScreen.this.x_2 != null) {
						ListScreen.this.l = pos;
						ListScreen.this.b(ListScreen.this.k_2, ListScreen.this.u);
					}
					// The touched position is recorded in every mode, type 2 included.
					ListScreen.this.l = pos;
				}
			});
		}

		public void a(ItemHolder holder) {
			ListScreen.this.u.c(holder);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event != null)
				a = (int) event.getX();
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
			ListScreen.this.p = new Form.b_2(ListScreen.this.q_2);
			setCustomTitle(ListScreen.this.p);
			ListScreen.this.r_2 = true;
			ListScreen.this.setTicker(null);
			setCancelable(true);
		}

		@Override
		protected void onCreate(Bundle bundle) {
			// The base onCreate runs only once per list, even when the dialog is shown again; the
			// command buttons are rebuilt every time.
			if (ListScreen.this.o) {
				ListScreen.this.o = false;
				super.onCreate(bundle);
			}
			b();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// With more than one command, regaining focus clears the selection so no stale
			// position is used.
			if (hasFocus && ListScreen.this.g_2.size() > 1)
				ListScreen.this.l = -1;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back runs the back command first; the base class then cancels the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				ListScreen.this.b(ListScreen.this.n_2, ListScreen.this.u);
			return super.onKeyDown(keyCode, event);
		}

		private void b() {
			// i_2 keeps what x.a returns; a callback with a null command shows it as the commands
			// menu.
			ListScreen.this.i_2 =
					MenuDialogs.showButtons(this, ListScreen.this.g_2, ListScreen.this.n_2,
							new CommandListener() {
								@Override
								public void commandAction(Command command, Displayable source) {
									if (null == command)
										ListScreen.this.a(StringTable.commands, ListScreen.this.i_2);
									else
										ListScreen.this.b(command, ListScreen.this.u);
								}
							});
		}

		/**
		 * Always closes, unlike dismiss below.
		 */
		public void a() {
			if (ListScreen.this.p != null)
				ListScreen.this.p.setTicker(null);
			super.dismiss();
		}

		@Override
		public void dismiss() {
			// Ordinary dismiss requests are ignored while commands exist or keep open is set, so
			// the list stays until a() closes it.
			if (!ListScreen.this.w_2 && ListScreen.this.g_2.size() == 0)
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
