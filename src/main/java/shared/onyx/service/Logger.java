/*
 * Single-method message log; AbstractService's explicit import of util Logger shadows it.
 */
package shared.onyx.service;

public interface Logger {

    void log(String msg);

}
