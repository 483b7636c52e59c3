package fendelor.map.chain;

import shared.onyx.util.DynamicArray;
import shared.onyx.util.ValueCallback;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.LaunchOptions;
import fendelor.apps.navBrowser.init.DownloadOnlineMapStep;
import fendelor.apps.navBrowser.init.step.InitStep;
import fendelor.apps.navBrowser.init.step.StepContext;

import app.map3.MapActions2;
import app.map3.MapBrowser;

/**
 * Runs the MapSteps one after another once the map browser is ready. accept resets the position,
 * and each step's done callback starts the next, so a step starts only after the one before it
 * finishes. Listeners are InitSteps kept apart from the chain and run together only by
 * notifyListeners. build assembles the usual sequence from the launch options, adding some steps
 * and the listener only when their option is set.
 */
public class StepChain implements ValueCallback<MapBrowser> {

	
	private DynamicArray<MapStep> steps=new DynamicArray<MapStep>();
	private DynamicArray<InitStep> listeners=new DynamicArray<InitStep>();
	
	private AppHost host;
	
	private int index;
	
	public StepChain(AppHost host) {
		this.host=host;
	}

	public StepChain addListener(boolean predicate, InitStep listener) {
		if (predicate)
			listeners.add(listener);
		return this;
	}

	/**
	 * Null steps are dropped, so runNext never receives one.
	 */
	public StepChain addStep(MapStep step) {
		if (step!=null)
			steps.add(step);
		return this;
	}

	public StepChain addStepIf(boolean predicate, MapStep step) {
		if (predicate)
			addStep(step);
		return this;
	}

	/**
	 * The browser is cast to MapActions2, and calling again restarts from the first step.
	 */
	@Override
	public void accept(final MapBrowser ready) {
		index=0;
		runNext((MapActions2)ready);
	}

	public static StepChain build(AppHost host, LaunchOptions options) {
		return new StepChain(host)
			.addListener(options.isSound(), new DownloadOnlineMapStep(host))
			.addStepIf(options.isShowTitle(), new ConditionalDownloadStep(new LoadMapStep(options.getMap()), options.getTitle()))
			.addStepIf(options.isDebug(), new ShowMapStep(options.getMap()))
			.addStep(new ClosePanelStep(AppContext.getApp()))
			.addStep(new MessageStep(options.getUrl()));
	}
	
	/**
	 * index is advanced before execute, so a step that runs done at once still moves on. Once
	 * index reaches the step count, the last done does nothing.
	 */
	void runNext(final MapActions2 actions) {
		if (index>=steps.size())
			return;
		
		MapStep step=steps.elementAt(index);
		++index;
		
		step.execute(actions, new Runnable() {
			@Override
			public void run() {
				runNext(actions);
			}});
	}

	public void notifyListeners() {
		StepContext context=new StepContext(host, null, null);
		for(InitStep step:listeners)
			step.runWith(context);
	}
	
}
