package shared.onyx.util;

public abstract class AsyncTask<TData> extends Task
{
  
  private TData result;

  @Override
  public void execute() throws Exception
  {
    // Cleared first so a throwing compute leaves null, not the previous run's value.
    result = null;
    result = compute();
  }
  
  @Override
  public void finish()
  {
    // When failure is set, result is null.
    onResult(this.failure,result);
  }

  /**
   * Receives the computed data or the captured exception.
   * Note that only one of both results contains valuable information.
   */
  protected abstract void onResult(Throwable error, TData result);

  /**
   * Implement this function only, it will be incorporated into a {@link Task}.<p>
   * You cannot perform UI operations in here!
   */
  protected abstract TData compute() throws Exception;
  
} // end of class AsyncTask
