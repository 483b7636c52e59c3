/*
 * Text output target whose write may throw IOException; toString is redeclared.
 */
package fendelor.store;

import java.io.IOException;

public interface TextSink {
    public void write(String text) throws IOException;

    @Override
    public String toString();
}
