/*
 * Packages a Callback and its argument as a Runnable for later execution; a null target makes run
 * do nothing.
 */
package fendelor.store;

public class CallbackRunnable implements Runnable {

  public Callback target;
  public Object argument;
  
  public CallbackRunnable(Callback target, Object argument){
    super();
    this.target = target;
    this.argument = argument;
  }
  @Override
  public void run(){
    if (target!=null){
      target.accept(argument);
    }
  }
}
