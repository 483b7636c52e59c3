package fendelor.store;

/**
 * A step that takes back one edit. Every Task is one: undoing it runs it.
 */
public interface UndoAction {
    void undo();
}
