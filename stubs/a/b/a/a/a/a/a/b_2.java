package a.b.a.a.a.a.a;

/**
 * Stand-in for the ANT+ plug-in library (a device): EventFlag, the flags of a data event. The
 * stand-in's events carry none, so it names no flag.
 */
public enum b_2 {
}
