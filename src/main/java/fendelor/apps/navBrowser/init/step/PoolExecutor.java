/*
 * Hands the step to the shared TaskExecutor with a fixed priority and ignores the context, so the
 * caller may return before the step finishes.
 */
package fendelor.apps.navBrowser.init.step;

import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;

class PoolExecutor extends StepExecutor {
	
	private ExecutorId priority;

	public PoolExecutor(ExecutorId priority) {
		this.priority = priority;
	}

	@Override
	public void execute(StepContext context, Runnable runnable) {
		TaskExecutor.execute(runnable, priority);
	}
}
