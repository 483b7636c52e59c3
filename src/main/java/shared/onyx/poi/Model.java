/*
 * Empty base class with no members; Anchor extends it.
 */
package shared.onyx.poi;

public class Model { }
