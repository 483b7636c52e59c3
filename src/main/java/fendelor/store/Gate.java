/*
 * Acts as a one-shot signal: once signal is called the flag stays set, and every later awaitSignal
 * returns true at once.
 */
package fendelor.store;

public class Gate {
    boolean signaled;
    Object lock= new Object();

    public void signal() {
        synchronized(lock) {
            this.signaled= true;
            lock.notifyAll();
        }
    }

    /**
     * Waits at most once and then returns the current flag; an interrupt returns false, and 0
     * waits with no time limit.
     */
    public boolean awaitSignal(int milliseconds) {
        synchronized(lock) {
            try {
                if(!signaled)
                    lock.wait(milliseconds);
            }
            catch(Exception ex) {
                return false;
            }
        }
        return signaled;
    }
}
