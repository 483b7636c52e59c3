package fendelor.map.atlas;

public abstract class MapDescriptor2
{
}
