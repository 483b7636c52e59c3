/*
 * Single-owner lock keyed by an owner object and guarded by the instance monitor. tryAcquire takes
 * it only when free; acquire is reentrant for the current owner and otherwise waits, then takes it
 * anyway.
 */
package shared.onyx.util;

import shared.onyx.logging.Log2;

public final class LoadingLock {
  
  public Object owner = null;

  public boolean tryAcquire(Object acquirer) {
    synchronized (this) {
      if (owner == null) {
        owner = acquirer;
        return true;
      } else {
        return false;
      }
    }
  }
  
  public void acquire(Object acquirer) {
    synchronized (this) {
      if (owner == acquirer) {
        return;
      }
      // After 40 waits of 100 ms the loop gives up, an error is logged and the owner is
      // overwritten.
      int retry = 40; // 4sec
      while (owner != null) {
        if (retry -- <= 0) {
          break;
        }
        try {
          wait(100);
        } catch (InterruptedException x) {
          // continue loop
        }
      }
      if (retry <= 0) {
        Log2.error("LoadingLock sync. Error!");
      }
      owner = acquirer;
    }
  }
  
  public void release(Object that) {
    synchronized (this) {
      // Only the current owner clears it, and notify wakes one waiting acquire.
      if (owner == that) {
        owner = null;
        notify();
      }
    }
  }

}
