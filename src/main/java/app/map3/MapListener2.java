/*
 * Adds nothing to ClickTarget; implementers supply only ClickTarget's methods.
 */
package app.map3;

import fendelor.ui.ClickTarget;

public interface MapListener2 extends ClickTarget
{
}
