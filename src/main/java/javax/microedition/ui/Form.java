package javax.microedition.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.SearchableBar;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.ui.CommandMenu;
import shared.onyx.util.LayoutParams;

/**
 * A form: its items one below the other in a scrolling column, shown as a dialog whose buttons are
 * its commands. The items get the form as their handler and its item listener when they are
 * appended.
 */
public class Form implements Displayable
{
	private final b_2 titleView;
	private final LinearLayout column;
	private final ScrollView scroll;
	private final Vector<Item> items = new Vector<Item>();
	private final Vector<Command> commands = new Vector<Command>();
	private a_2 dialog;
	private CommandListener listener;
	private ItemStateListener itemListener;
	private Ticker ticker;
	private Visualisation visualisation = Visualisation.none;
	private PanelPresenter presenter;
	private SearchableBar bar;

	public Form(String title)
	{
		titleView = new b_2(title);
		column = new LinearLayout(MIDlet.a());
		column.setOrientation(LinearLayout.VERTICAL);
		column.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll = new ScrollView(MIDlet.a());
		scroll.addView(column);
		dialog = new a_2();
	}

	/** A form whose title has a second line, the subtitle, when that is not null. */
	public Form(String title, String subtitle)
	{
		this(title);
		if (subtitle != null)
			setTitle(title + "\n" + subtitle);
	}

	/**
	 * Adds a command; null throws and a command already there is ignored.
	 */
	public void addCommand(Command command)
	{
		if (command == null)
			throw new NullPointerException();
		if (!commands.contains(command))
		{
			commands.addElement(command);
			dialog.b();
		}
	}

	public void removeCommand(Command command)
	{
		if (commands.remove(command))
			dialog.b();
	}

	/** The listener that gets the form's commands. */
	public void setCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	/** The listener told of changes of every item, those appended before included. */
	public void setItemStateListener(ItemStateListener listener)
	{
		itemListener = listener;
		if (listener != null)
			for (Item item : items)
				item.setItemStateListener(listener);
	}

	/** Appends a string as a string item and returns its index. */
	public int append(String text)
	{
		return append(new StringItem(null, text));
	}

	/** Sets the icon shown before the title. */
	public void setTitleIcon(Image icon)
	{
		titleView.icon.setImageBitmap(icon.bitmap);
		titleView.icon.setVisibility(android.view.View.VISIBLE);
	}

	/** Appends an image as an image item and returns its index. */
	public int append(Image image)
	{
		return append(new IconLabelItem(null, image, 0, null));
	}

	/** Appends the item and returns its index. */
	public int append(Item item)
	{
		insert(items.size(), item);
		return items.size() - 1;
	}

	public void insert(int index, Item item)
	{
		items.insertElementAt(item, index);
		column.addView(item.getView(), index);
		item.bindHandler(this);
		if (itemListener != null)
			item.setItemStateListener(itemListener);
	}

	/** Replaces the item at index. */
	public void set(int index, Item item)
	{
		delete(index);
		insert(index, item);
	}

	/** Removes the item at index. */
	public void delete(int index)
	{
		Item item = items.elementAt(index);
		items.removeElementAt(index);
		column.removeView(item.getView());
	}

	public void deleteAll()
	{
		items.removeAllElements();
		column.removeAllViews();
	}

	public Item get(int index)
	{
		return items.elementAt(index);
	}

	public int size()
	{
		return items.size();
	}

	/** The width the items have, the screen width before the form is laid out. */
	public int getWidth()
	{
		return column.getWidth() > 0 ? column.getWidth() : MIDlet.getWidthPixels();
	}

	/** Makes the item the current one, the one the user works on: scrolls it into view. */
	public void scrollToItem(Item item)
	{
		scroll.smoothScrollTo(0, item.getView().getTop());
	}

	public void setCancelable(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
	}

	/** Sets the title. */
	public void setTitle(String text)
	{
		titleView.titleText.setText(text);
	}

	@Override
	public void setTicker(Ticker ticker)
	{
		this.ticker = ticker;
		titleView.setTicker(ticker);
	}

	public Ticker getTicker()
	{
		return ticker;
	}

	/** Shown as a widget, the form's items sit in a bar with its title, as a ListScreen's do. */
	public void setVisualisationMode(Visualisation visualisation)
	{
		this.visualisation = visualisation;
		if (Visualisation.displayAsWidget.isSameAs(visualisation))
		{
			bar = new SearchableBar(titleView.titleText.getText().toString(), false, false, false, this)
			{
				@Override
				public String getIconName()
				{
					return Form.this.getIconName();
				}

				@Override
				public void setAlignment(Alignment alignment)
				{
				}
			};
			bar.addView(scroll);
		}
	}

	/** The icon of the form's widget in the pager, null for the default. */
	public String getIconName()
	{
		return null;
	}

	@Override
	public Visualisation getVisualisationMode()
	{
		return visualisation;
	}

	/** Shows the form. */
	public void present(PresentCallback callback)
	{
		PanelPresenter.present(this, callback);
	}

	/** Closes the form. */
	public void dismiss()
	{
		PanelPresenter.dismiss(this);
	}

	/** Closes the form; forms that go back somewhere else override it. */
	public void hide()
	{
		dismiss();
	}

	/**
	 * Runs the command: the form's listener gets it with the form. Exceptions of the listener are
	 * logged by nobody and dropped, as in the list.
	 */
	private void c(Command command)
	{
		if (listener != null && command != null)
		{
			try
			{
				listener.commandAction(command, this);
			}
			catch (Exception e)
			{
				// errors of the listener are ignored
			}
		}
	}

	@Override
	public void showAsPanel(Displayable parent, int layoutMode, LayoutParams params)
	{
		if (presenter == null)
			presenter = new PanelPresenter(this);
		presenter.show(parent, layoutMode, params);
	}

	@Override
	public void hidePanel()
	{
		if (presenter != null)
			presenter.hide();
	}

	@Override
	public void close()
	{
		dialog.a();
	}

	@Override
	public boolean isShown()
	{
		return dialog.isShowing() || scroll.isShown();
	}

	@Override
	public void showAsDialog()
	{
		dialog.show();
	}

	@Override
	public void hideDialog()
	{
		dialog.a();
	}

	@Override
	public Widget getWidget()
	{
		return bar;
	}

	@Override
	public String getWidgetId()
	{
		return getClass().getName();
	}

	@Override
	public Object getView()
	{
		return (bar != null) ? bar : dialog;
	}

	@Override
	public Object getContentView()
	{
		return scroll;
	}

	/**
	 * The form's title bar: an optional icon, the title and, while a ticker is set, a spinning
	 * progress sign; the ticker itself shows as a toast.
	 */
	public static class b_2 extends LinearLayout
	{
		final TextView titleText;
		private final ProgressBar progress;
		private Ticker currentTicker;
		final ImageView icon;

		public b_2(String title)
		{
			super(MIDlet.a());
			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(MIDlet.dpToPx(8), MIDlet.dpToPx(8), MIDlet.dpToPx(8), MIDlet.dpToPx(8));
			icon = new ImageView(MIDlet.a());
			icon.setVisibility(GONE);
			icon.setPadding(0, 0, MIDlet.dpToPx(8), 0);
			addView(icon);
			titleText = new TextView(MIDlet.a());
			titleText.setText(title);
			titleText.setTextSize(20);
			titleText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			progress = new ProgressBar(MIDlet.a());
			progress.setIndeterminate(true);
			progress.setVisibility(GONE);
			addView(titleText);
			addView(progress, new LinearLayout.LayoutParams(MIDlet.dpToPx(24), MIDlet.dpToPx(24)));
		}

		/** Shows the ticker, taking away the one before; null only takes it away. */
		public void setTicker(Ticker ticker)
		{
			if (currentTicker != null && currentTicker != ticker)
				currentTicker.dismiss();
			currentTicker = ticker;
			progress.setVisibility(ticker != null ? VISIBLE : GONE);
			if (ticker != null)
				ticker.show();
		}
	}

	/**
	 * The dialog the form is shown in. Its buttons are the form's commands, the third one turns
	 * into "more" when there are more than three. Dismiss requests of the buttons are ignored
	 * while the form has commands, so the form stays until a() closes it.
	 */
	private class a_2 extends AlertDialog
	{
		private boolean created;

		a_2()
		{
			super(MIDlet.a());
			setInverseBackgroundForced(true);
			setCustomTitle(titleView);
			setView(scroll);
			setCancelable(true);
		}

		@Override
		protected void onCreate(Bundle bundle)
		{
			b();
			if (!created)
			{
				created = true;
				super.onCreate(bundle);
			}
		}

		/** Puts the commands on the buttons. */
		void b()
		{
			int[] slots = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
			for (int slot : slots)
			{
				// a button set before the dialog is created would still be made when it is
				setButton(slot, null, (DialogInterface.OnClickListener) null);
				if (getButton(slot) != null)
					getButton(slot).setVisibility(android.view.View.GONE);
			}
			int count = commands.size();
			// With four commands the first two get buttons and the other two go to "more".
			final int used = count <= slots.length ? count : slots.length - 1;
			for (int n = 0; n < used; n++)
				setCommand(slots[n], commands.elementAt(n).getLabel(), commands.elementAt(n), 0);
			if (used < count)
				setCommand(slots[slots.length - 1], StringTable.more, null, used);
		}

		private void setCommand(int slot, String label, final Command command, final int firstHidden)
		{
			setButton(slot, label, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int which)
				{
					if (command != null)
						Form.this.c(command);
					else
						CommandMenu.showMenu(StringTable.commands,
								new Vector<Command>(commands.subList(firstHidden, commands.size())), Form.this, new CommandListener()
								{
									@Override
									public void commandAction(Command chosen, Displayable source)
									{
										Form.this.c(chosen);
									}
								});
				}
			});
			if (getButton(slot) != null)
			{
				getButton(slot).setVisibility(android.view.View.VISIBLE);
				getButton(slot).setText(label);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Back runs the form's back, cancel or exit command before the dialog is cancelled.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				for (Command command : commands)
					if (command.getPrimary() == 2 || command.getPrimary() == 3 || command.getPrimary() == 7)
					{
						Form.this.c(command);
						break;
					}
			return super.onKeyDown(keyCode, event);
		}

		/** Always closes. */
		void a()
		{
			titleView.setTicker(null);
			super.dismiss();
		}

		@Override
		public void dismiss()
		{
			if (commands.size() == 0)
				a();
		}
	}
}
