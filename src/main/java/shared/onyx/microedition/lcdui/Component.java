/*
 * An empty abstract base class with no members of its own.
 */
package shared.onyx.microedition.lcdui;

public abstract class Component
{

}
