package shared.onyx.logging;

public class Log2 {
	/**
	 * Never null: setSink replaces null with a new console sink.
	 */
	private static LogSink sink = new ConsoleLogSink();

	/**
	 * Passing null restores console output instead of disabling logging.
	 */
	public static void setSink(LogSink sink_) {
		if (sink_ != null) {
			sink = sink_;
		} else {
			sink = new ConsoleLogSink();
		}
	}

	/**
	 * Logs an error.
	 * 
	 * @param msg
	 *            error message
	 */
	public static void error(String msg) {
		error(msg, null);
	}

	/**
	 * Logs an error and the cause.
	 * 
	 * @param msg
	 *            error message
	 * @param t
	 *            error cause
	 */
	public static void error(String msg, Throwable t) {
		// Exceptions thrown by the sink are printed and swallowed, so logging never throws into
		// callers; Errors still propagate.
		try {
			sink.error(msg, t);
		} catch (Exception ex) {
			System.out.println("Logging error failed! '" + ex + "'");
			ex.printStackTrace();
		}
	}

	public static void info(String msg) {
		try {
			if (sink != null) {
				sink.info(msg);
			}
		} catch (Exception ex) {
			System.out.println("Logging info failed! '" + ex + "'");
			ex.printStackTrace();
		}
	}

	/**
	 * Same guard as error: a failing sink is printed, never rethrown.
	 */
	public static void report(String msg, Throwable ex) {
		try {
			sink.report(msg, ex);
		} catch (Exception ex2) {
			System.out.println("Logging error failed! '" + ex2 + "'");
			ex2.printStackTrace();
		}
	}

}
