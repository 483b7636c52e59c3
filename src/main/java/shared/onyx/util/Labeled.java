/*
 * Anything that can report a label string.
 */
package shared.onyx.util;

public interface Labeled {
  String getLabel();
}
