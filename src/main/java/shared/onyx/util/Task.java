package shared.onyx.util;

import javax.microedition.midlet.MIDlet;

/**
 * Runs in steps: step 1 calls onStart(), step 2 execute() and step 3 finish().
 */
public abstract class Task implements TaskFilter
{

  protected int step;
  protected ExecutorId mode = ExecutorId.DEFAULT;
  public Throwable failure;
  private boolean finishOnSuccess;
  
  public Task()
  {
  }
  
  /**
   * With this option, processing stops on background if it succeeded.
   */
  public Task(boolean finishOnSuccess)
  {
    this.finishOnSuccess = finishOnSuccess;
  }
  
  public void dispatch()
  {
    switch (step)
    {
      case 1:
        // Reached after onStart, so the next run performs execute under the given mode.
        TaskExecutor.execute(this,mode);
        break;
      case 2:
        javax.microedition.ui.DisplayController.getInstance((MIDlet)null).runOnUiThread(this);
        break;
    }
  }
  
  @Override
  public boolean accept(ExecutorId mode)
  {
    // Stores the mode; a task not started yet runs onStart here on the calling thread, so that
    // the executor's run performs execute. Always accepts.
    this.mode = mode;
    if (step == 0)
      run();
    return true;
  }
  
  public void reset()
  {
    step = 0;
    failure = null;
  }
  
  @Override
  public final void run()
  {
    // Each call advances exactly one step. Numbers above 3 do nothing until reset sets step back
    // to 0.
    int nextStep = ++step;
    switch (nextStep)
    {
      case 1:
        onStart();
        break;
      case 2:
        try
        {
          execute();
        }
        catch (Throwable ths)
        {
          // Catching Throwable to include errors.
          ths.printStackTrace();
          failure = ths;
        }
        finally
        {
          // With finishOnSuccess, the third step is scheduled only after a failure. Otherwise it
          // is always posted to the UI.
          if (!finishOnSuccess || failure != null)
            runOnUi(this);
        }
        break;
      case 3:
        try
        {
          finish();
          // Skipped when finish throws, so step stays at 3 and failure is kept.
          reset();
        }
        catch (Exception exc)
        {
          Logger.reportError("Aktion fehlgeschlagen!",exc);
        }
        break;
    }
  }

  /**
   * Runs the given runnable on the UI thread.
   */
  protected void runOnUi(Runnable what)
  {
    javax.microedition.ui.DisplayController.getInstance((MIDlet)null).runOnUiThread(what);
  }

  public void execute() throws Exception
  {
    //override to implement
  }

  public void finish()
  {
    //override to implement
  }

  public void onStart()
  {
    //override to implement
  }
  
} // end of class Task
