package org.oscim.g;

/**
 * Stand-in for the vector map renderer (not the real library): the built-in render themes the
 * map can draw its vector tiles with.
 */
public enum f {
    DEFAULT,
    HIKING,
    BIKING
}
