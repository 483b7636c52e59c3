/*
 * Undo action whose undo step just calls run again.
 */
package fendelor.store;

public interface Task extends UndoAction {
    public void run();

    @Override
    default void undo() {
        run();
    }
}
