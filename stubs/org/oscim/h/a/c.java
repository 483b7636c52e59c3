package org.oscim.h.a;

/**
 * Stand-in for the vector map renderer (not the real library): a cache for downloaded tiles that
 * can be given to a tile source (ITileCache).
 */
public interface c {
}
