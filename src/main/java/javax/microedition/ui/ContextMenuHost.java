/*
 * Declares no members of its own; implementers supply Android's context-menu creation callback.
 */
package javax.microedition.ui;

import android.view.View;

public interface ContextMenuHost extends View.OnCreateContextMenuListener
{

}
