package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Form;
import javax.microedition.ui.Graphics;
import javax.microedition.ui.ChoiceGroup;

import onyx.microedition.lcdui.ButtonRow;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RowScreenTest {

	public static class TestMidlet extends MIDlet {
	}

	@Before
	public void startApp() {
		Robolectric.buildActivity(TestMidlet.class).setup();
	}

	@Test
	public void formOfRowsSharesWidthByWeightAndActivatesTheTappedItem() {
		final int[] opened = {0, 0};
		ActivatableItem open = new ActivatableItem("Open") {
			@Override
			protected void onActivate() {
				opened[0]++;
			}
		};
		ActivatableItem delete = new ActivatableItem("X") {
			@Override
			protected void onActivate() {
				opened[1]++;
			}
		};
		ChoiceGroup first = new ChoiceGroup("A", 4, new String[] {"0", "10"}, null);
		ChoiceGroup second = new ChoiceGroup("B", 4, new String[] {"0", "10"}, null);

		Form form = new Form("Rows");
		ButtonRow row = new ButtonRow(new RowCell[] {new RowCell(open, 99), new RowCell(delete, 1)});
		row.accept(form);
		ButtonRow choices = ButtonRow.of(first, second);
		choices.accept(form);
		form.present((PresentCallback) null);
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout rowView = (LinearLayout) row.getView();
		LinearLayout choiceView = (LinearLayout) choices.getView();
		layOut(rowView);
		layOut(choiceView);
		assertEquals(2, rowView.getChildCount());
		assertTrue(rowView.getChildAt(0).getWidth() > 3 * rowView.getChildAt(1).getWidth());
		assertEquals(choiceView.getChildAt(0).getWidth(), choiceView.getChildAt(1).getWidth(), 3);

		ArrayList<View> found = new ArrayList<View>();
		rowView.findViewsWithText(found, "Open", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertEquals(1, opened[0]);
		assertEquals(0, opened[1]);
	}

	@Test
	public void stateStoreGivesBackTheSavedChecksAndReportsAMissingKey() {
		CheckBoxItem on = new CheckBoxItem("on");
		CheckBoxItem off = new CheckBoxItem("off");
		Object[] items = {on, off};
		assertFalse(StateStore.load("prop_test_state", items));

		on.setChecked(true);
		off.setChecked(false);
		StateStore.save("prop_test_state", items);
		on.setChecked(false);
		off.setChecked(true);

		assertTrue(StateStore.load("prop_test_state", items));
		assertTrue(on.isChecked());
		assertFalse(off.isChecked());
	}

	@Test
	public void scalingIsNotStackedWhenTheGraphicsIsTakenTwice() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Graphics target = new Graphics(new Canvas(bitmap), 100, 100);
		ScalingGraphics scaling = new ScalingGraphics();
		scaling.scale = 2f;
		scaling.attach(target);
		scaling.getGraphics();
		Graphics g = scaling.getGraphics();
		g.setColor(0xFF00FF00);
		g.fillRect(0f, 0f, 10f, 10f);
		assertEquals(0xFF00FF00, bitmap.getPixel(19, 19));
		assertEquals(0, bitmap.getPixel(21, 21));
	}

	/** Lays the view out 1000 pixels wide when the dialog has not done it. */
	private static void layOut(View view) {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, 1000, view.getMeasuredHeight());
		}
	}
}
