package fendelor.apps.navBrowser.init.step;

import shared.onyx.util.Settings2;
import shared.onyx.util.StringUtil;

import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.init.DownloadOnlineMapStep;
import fendelor.store.Version;

/**
 * This class runs a certain set of {@link InitStep}s depending on the update state of the overall app.<br> 
 */
public class InitStepRunner {
	
	private AppHost app;
	private Settings2 prefs;
	private InitStep[] steps;

	public InitStepRunner(AppHost app, Settings2 prefs) {
		this.app = app;
		this.prefs = prefs;
		// Steps start in array order, but each may finish asynchronously, in any order.
		this.steps = new InitStep[] { new DownloadOnlineMapStep(app) };
	}

	/** Run all steps related to updating of initial install for the app.
	 * @param from latest version
	 * @param to current version
	 */
	public void runSteps(Version from, Version to) {
		runAll(new StepContext(app, from, to), steps);
	}

	/**
	 * @param steps the list to run.<br>
	 * Note that the steps may execute asynchronously, so after return all steps are probably
	 * not done yet.<br> 
	 */
	private void runAll(StepContext context, InitStep[] steps) {
		StringBuilder sb = loadRanSteps();
		// Only the length is kept. shouldRun only appends, so a changed length means a new
		// once-step was marked and the record must be saved.
		int chash = sb.length();
		for (InitStep step : steps) {
			// A once-step is recorded before it runs. A step that fails, or is still running at
			// exit, is therefore not retried on the next start.
			if (shouldRun(step, sb)) {
				runStep(context, step);
			}
		}
		if (chash != sb.length()) {
			prefs.setString("prop.step.alreadyrun", sb.toString());
		}
	}

	protected void runStep(StepContext context, InitStep step) {
		step.runWith(context);
	}

	private StringBuilder loadRanSteps() {
		StringBuilder sb = new StringBuilder();
		String saved = prefs.getString("prop.step.alreadyrun");
		// A null or empty setting means no step has been recorded yet.
		if (!StringUtil.isEmptyOrNull(saved)) {
			sb.append(saved);
		}
		return sb;
	}

	private boolean shouldRun(InitStep step, StringBuilder sb) {
		if (!step.isOnce()) {
			return true;
		} else {
			// Names are stored in quotes, e.g. "a""b". A name contained in another, such as Map in
			// OnlineMap, then does not match by accident.
			String unique = "\"" + step.getName() + "\"";
			if (sb.indexOf(unique) >= 0) {
				return false;
			} else {
				sb.append(unique);
				return true;
			}
		}
	}

	
}
