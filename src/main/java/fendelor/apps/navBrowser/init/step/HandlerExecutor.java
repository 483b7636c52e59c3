/*
 * Posts the step to the app host's runOnUi queue with the priority given at construction.
 */
package fendelor.apps.navBrowser.init.step;

import shared.onyx.util.ExecutorId;

class HandlerExecutor extends StepExecutor {
	
	private ExecutorId priority;

	public HandlerExecutor(ExecutorId priority) {
		this.priority = priority;
	}

	@Override
	public void execute(StepContext context, Runnable runnable) {
		context.getApp().runOnUi(runnable, priority);
	}
}
