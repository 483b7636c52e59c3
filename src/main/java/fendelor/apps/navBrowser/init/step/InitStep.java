package fendelor.apps.navBrowser.init.step;

import shared.onyx.util.Logger;

/**
 * Base class of a step that is run on startup.<br>
 * Create instances and call {@linkplain #runWith(StepContext)} to run the actual steps.<br>
 */
public abstract class InitStep {

	/** The step name for e.g., tracing etc. */
	private String name;
	private StepExecutor executor;

	/**
	 * The name must be unique among once-steps, because InitStepRunner stores it as the key of the
	 * run record.
	 */
	protected InitStep(String name, StepExecutor executor) {
		this.name = name;
		this.executor = executor;
	}

	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "InitStep@" + getName();
	}

	/**
	 * Run this step with its executor.<br> 
	 * Exceptions during step execution are logged ('swallowed') and not thrown.<br>
	 * @param c the context to run in.<br>
	 * All further necessary context information has to be provided with context object.<br> 
	 */
	public void runWith(final StepContext c) {
		// This returns as soon as the executor takes the task. With the pool or handler executor,
		// the step may still be running afterwards.
		executor.execute(c, new Runnable() {
			
			@Override
			public void run() {
				runSafely(c);
			}
		});
	}

	/**
	 * Only Exception is caught, so an Error still reaches the executor's thread.
	 */
	private void runSafely(StepContext c) {
		try {
			execute(c);
		}
		catch (Exception e) {
			Logger.logErrorWithCause("Step execution failed " + this, e);
			// ok, just swallow it...
		}
	}

	/**
	 * Subclass implementation.
	 */
	protected abstract void execute(StepContext context) throws Exception;

	/**
	 * Whether this step is executed only once; steps already run are remembered and skipped.<br>
	 * Subclass implementation.
	 */
	public abstract boolean isOnce();



}
