package javax.microedition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

/** Forms, lists and alerts shown through the display, and their answers to the user. */
@RunWith(MidletTestRunner.class)
public class FormListAlertTest {

	public static class TestMidlet extends MIDlet {
	}

	/** Records what a command listener and an item listener are told. */
	static class Recorder implements CommandListener, ItemStateListener {
		final List<Command> commands = new ArrayList<Command>();
		final List<Displayable> sources = new ArrayList<Displayable>();
		final List<Item> changed = new ArrayList<Item>();

		@Override
		public void commandAction(Command command, Displayable source) {
			commands.add(command);
			sources.add(source);
		}

		@Override
		public void itemStateChanged(Item item) {
			changed.add(item);
		}
	}

	private MIDlet activity;
	private DisplayController display;
	private final Recorder recorder = new Recorder();
	private final Command ok = new Command("OK", 4, 1);
	private final Command cancel = new Command("Cancel", 3, 2);

	@Before
	public void startMidlet() {
		activity = Robolectric.buildActivity(TestMidlet.class).setup().get();
		display = DisplayController.getInstance((MIDlet) null);
	}

	private static boolean contains(View root, View wanted) {
		if (root == wanted)
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (contains(((ViewGroup) root).getChildAt(i), wanted))
					return true;
		return false;
	}

	@Test
	public void formShowsItemsAndCommandsAndAnswersTheUser() {
		Form form = new Form("Form");
		TextField name = new TextField("Name", "abc", 32, 1);
		ChoiceGroup choice = new ChoiceGroup("Pick", 1);
		choice.append("first", null);
		choice.append("second", null);
		form.append(name);
		form.append(choice);
		form.addCommand(ok);
		form.addCommand(cancel);
		Command removed = new Command("Weg", 1, 3);
		form.addCommand(removed);
		form.removeCommand(removed);
		form.setCommandListener((CommandListener) recorder);
		form.setItemStateListener((ItemStateListener) recorder);

		display.setCurrentDisplayable(form);
		ShadowLooper.idleMainLooper();

		assertSame(form, MIDlet.b_4);
		assertTrue(form.isShown());
		AlertDialog dialog = (AlertDialog) form.getView();
		View content = dialog.getWindow().getDecorView();
		assertTrue(contains(content, name.getView()));
		assertTrue(contains(content, choice.getView()));
		assertEquals("abc", name.getString());
		assertEquals("a command removed before the form shows has no button", View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(cancel, recorder.commands.get(0));
		assertSame(form, recorder.sources.get(0));
		assertTrue("the form stays until it is closed", form.isShown());

		// Picking the second radio button reports the choice group itself to the form's listener.
		ViewGroup row = (ViewGroup) ((ViewGroup) choice.getView()).getChildAt(1);
		RadioButton second = (RadioButton) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
		second.performClick();
		assertEquals(1, choice.getSelectedIndex());
		assertSame(choice, recorder.changed.get(recorder.changed.size() - 1));

		form.dismiss();
		ShadowLooper.idleMainLooper();
		assertFalse(form.isShown());
	}

	@Test
	public void overlayFormIsShownAsPanelOverTheScreenAndClosed() {
		FormWidget form = new FormWidget("Layers", Visualisation.transparentOverlay);
		form.append(new StringItem(null, "text"));

		form.present((PresentCallback) null);
		View panel = (View) form.getContentView();
		assertSame(activity.findViewById(android.R.id.content), panel.getParent());

		form.dismiss();
		assertNull(panel.getParent());
	}

	@Test
	public void listSelectionReachesTheListener() {
		ListScreen list = new ListScreen("List", 3);
		list.append("A", null);
		list.append("B", null);
		list.append("C", null);
		list.setCommandListener((CommandListener) recorder);

		display.setCurrentDisplayable(list);
		ShadowLooper.idleMainLooper();
		assertTrue(list.isShown());

		ListView rows = (ListView) list.getContentView();
		Shadows.shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(1), 1, 1);

		assertEquals(1, list.getSelectedIndex());
		assertEquals("B", list.getString(list.getSelectedIndex()));
		assertSame(ListScreen.SELECT_COMMAND, recorder.commands.get(0));
		assertSame(list, recorder.sources.get(0));
	}

	@Test
	public void alertShowsAndItsButtonAnswers() {
		Alert alert = new Alert("Alert", "Really?", null, AlertType.INFO);
		alert.addCommand(ok);
		alert.setCommandListener((CommandListener) recorder);

		display.setCurrentDisplayable((Displayable) alert);
		ShadowLooper.idleMainLooper();
		assertTrue(alert.isShown());

		((AlertDialog) alert.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ok, recorder.commands.get(0));
		assertSame(alert, recorder.sources.get(0));
	}

	@Test
	public void aListRowReusedForAnItemWithoutIconShowsNoIcon() {
		ListScreen list = new ListScreen("List", 3);
		list.appendItem(new ListItem("A", Image.createImage(48, 48), "with icon"));
		list.appendItem(new ListItem("B", null, "without icon"));
		display.setCurrentDisplayable(list);
		ShadowLooper.idleMainLooper();

		ListView rows = (ListView) list.getContentView();
		View reused = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		View fresh = rows.getAdapter().getView(1, null, rows);
		assertNull(((ImageView) reused.findViewById(onyx.app.R.id.icon)).getDrawable());
		assertEquals(fresh.findViewById(onyx.app.R.id.text).getPaddingTop(),
				reused.findViewById(onyx.app.R.id.text).getPaddingTop());
	}
}
