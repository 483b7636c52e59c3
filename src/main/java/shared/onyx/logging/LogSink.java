/*
 * Destination for log messages; errors and reports carry a throwable, info only text.
 */
package shared.onyx.logging;

public interface LogSink {
	void error(String msg, Throwable t);

	void report(String msg, Throwable t);

	void info(String msg);
}
