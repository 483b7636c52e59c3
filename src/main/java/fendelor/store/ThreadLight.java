/*
 * Runs execute either on a dedicated thread or through TaskExecutor, then calls onFinish. When
 * execute throws, the failure text is folded into name and the same object is posted to the UI
 * thread. There, run sees the failed flag and shows that text as a hint.
 */
package fendelor.store;

import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.ui.DisplayManager;

public class ThreadLight implements Runnable {
  private Runnable runnable;
  private Thread   thread;
  private String   name = "";
  private boolean  failed;
  
  public ThreadLight(String name, boolean threaded){
    super();
    this.runnable = this;
    this.name = name;
    if (threaded){
      thread = new Thread(runnable, "ThreadLight:"+name);
    }
  }
  public ThreadLight(){
    this(false);
  }
  public ThreadLight(boolean threaded){
    this(null, threaded);
  }
  public ThreadLight(String name){
    this(name, false);
  }
  public void start(){
    failed = false;
    if (thread==null)
      TaskExecutor.execute2(runnable);
    else {
      // A Java thread cannot be started twice, so a finished one is replaced by a new thread with
      // the same name.
      if (thread.getState()==Thread.State.TERMINATED)
        thread = new Thread(runnable, thread.getName());
      thread.start();
    }
  }
  public boolean isAlive(){
    if (thread==null)
      throw new RuntimeException("ThreadLight is started with executor! isAlive is not supported!");
    return thread.isAlive();
  }
  public void join() throws InterruptedException {
    if (thread==null)
      throw new RuntimeException("ThreadLight is started with executor! join is not supported!");
    thread.join();
  }
  @Override
  public void run() {
    if (failed){
      Logger.logHint(name);
    } else {
      try {
        execute();
      } catch (Exception rex){
        Logger.logErrorWithCause("ThreadLight run '"+name+"' "+rex.getMessage(), rex);
        failed = true;
        // The text becomes "name: exception" unless name is null or empty and the exception text
        // contains ".Exception"; in that case only the message is kept. With a null name,
        // Exception("boom") leaves "boom".
        if ((name!=null && !name.equals("")) || rex.toString().indexOf(".Exception")==-1){
          name = name+": "+rex.toString();
        } else 
          name = rex.getMessage();
        DisplayManager.runOnUi(runnable);
        onError();
      } finally {
        onFinish();
      }      
    }
  }
  
  public void execute() throws Exception {
    /* for overriding */
  }
  public void onFinish(){
    /* for overriding */
  }
  public void onError(){
    /* for overriding */
  }
}
