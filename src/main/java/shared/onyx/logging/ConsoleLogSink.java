/*
 * Writes log messages to standard output, printing the throwable's stack trace when present; a
 * report is logged exactly as an error.
 */
package shared.onyx.logging;

public class ConsoleLogSink implements LogSink {

	@Override
	public void error(String msg, Throwable t) {
		System.out.println("ERROR: " + msg + "'" + t + "'");
		if (t != null) {
			t.printStackTrace();
		}
	}

	@Override
	public void report(String msg, Throwable t) {
		error(msg, t);
	}

	@Override
	public void info(String msg) {
		System.out.println("INFO: " + msg);
	}

}
