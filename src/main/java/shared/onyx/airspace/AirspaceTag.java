/*
 * Empty class with no fields or methods, holding no state.
 */
package shared.onyx.airspace;

public class AirspaceTag
{
}
