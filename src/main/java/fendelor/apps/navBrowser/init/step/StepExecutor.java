package fendelor.apps.navBrowser.init.step;

import shared.onyx.util.ExecutorId;

/**
 * Executor of step.
 */
public abstract class StepExecutor {

	/**
	 * Shared instances. DIRECT runs on the caller's thread, POOL hands off to TaskExecutor, and
	 * HANDLER posts to the UI through the app host.
	 */
	public static StepExecutor DIRECT = new DirectExecutor();
	public static StepExecutor POOL = new PoolExecutor(ExecutorId.DEFAULT);
	public static StepExecutor HANDLER = new HandlerExecutor(ExecutorId.NONE);
	
	/** 
	 * Execute the step execution runnable
	 * @param context the context to run in
	 * @param runnable the task to run.
	 */
	public abstract void execute(StepContext context, Runnable runnable);
	
}
