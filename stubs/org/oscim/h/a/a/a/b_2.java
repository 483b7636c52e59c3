package org.oscim.h.a.a.a;

/**
 * Stand-in for the vector map renderer (not the real library): one sub-file of a map file
 * (SubFileParameter). The stand-in reads no sub-files; the type is only named.
 */
public class b_2 {
}
