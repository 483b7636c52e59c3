/*
 * Maps keys to translated strings, optionally with a fallback value.
 */
package fendelor.ui;

public interface TextLookup {
  String translate(String key);

  String translateOrDefault(String key, String defaultValue);

  String lookupKey(String key);
}
