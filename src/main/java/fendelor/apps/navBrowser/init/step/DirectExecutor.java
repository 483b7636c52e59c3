/*
 * Runs the step on the calling thread, before execute returns.
 */
package fendelor.apps.navBrowser.init.step;

class DirectExecutor extends StepExecutor {
	
	@Override
	public void execute(StepContext context, Runnable runnable) {
		runnable.run();
	}
}
