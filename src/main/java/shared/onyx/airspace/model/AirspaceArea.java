/*
 * Area feature: HashedSpatialIndex also fills in its enclosed cells.
 */
package shared.onyx.airspace.model;

public class AirspaceArea extends AirspaceRelation
{
}
