package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.init.step.InitStep;
import fendelor.apps.navBrowser.init.step.InitStepRunner;
import fendelor.apps.navBrowser.init.step.StepContext;
import fendelor.store.PropertyManager;

@RunWith(MidletTestRunner.class)
public class InitStepRunnerTest {

	@Test
	public void theStartRunsTheFirstRunStepsOnce() throws Exception {
		MIDlet.a = RuntimeEnvironment.getApplication();
		// Fresh settings: the settings object would keep the record ids of the last test's store.
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		PropertyManager.getInstance().setString("prop.step.alreadyrun", "");
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("\"downloadOnlineMap\"", PropertyManager.getInstance().getString("prop.step.alreadyrun"));

		// the next start finds the step recorded and runs nothing
		final int[] runs = { 0 };
		new InitStepRunner(app, PropertyManager.getInstance()) {
			@Override
			protected void runStep(StepContext context, InitStep step) {
				runs[0]++;
			}
		}.runSteps(null, null);
		assertEquals(0, runs[0]);
		assertEquals("\"downloadOnlineMap\"", PropertyManager.getInstance().getString("prop.step.alreadyrun"));
	}
}
