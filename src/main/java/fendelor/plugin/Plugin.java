/*
 * Contract for a named plug-in whose run method starts it on demand.
 */
package fendelor.plugin;

public interface Plugin
{
	String getName();
	
	void run();
}
