package shared.onyx.util;

import java.util.Iterator;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

/**
 * Provides a sequential queue for tasks. It stores tasks until they are flushed.
 *
 */
public class TaskQueue implements Runnable
{
    
    static public ExecutorId mainHandler = null;
    
    private Object lock = new Object();
    private DynamicArray<QueuedTask> queue = new DynamicArray<QueuedTask>();
    private boolean running;
    private int counter;
    /**
     * The number of drain calls needed before the queue is first flushed.
     */
    private int threshold;
    
    /**
     * Flushes the queue after the specified number of calls to the drain
     * method.
     * 
     * @param threshold The threshold.
     */
    public TaskQueue( int threshold )
    {
        this.threshold = threshold;
    }
    /**
     * Clears the whole queue.
     */
    public void reset()
    {
        synchronized ( lock )
        {
            queue = new DynamicArray<QueuedTask>();
            // Any queued tasks are discarded without running, and buffering starts again.
            running = false;
            counter = 0;
        }
    }
    
    /**
     * Appends a new task to the queue.
     * 
     * @param action The action to perform
     * @param toExecutor The Executor to use
     */
    public void post( Runnable action, ExecutorId toExecutor )
    {
        ValueCallback<Runnable> to = createExecutor( toExecutor );
        enqueue( action, to );
    }
    
    /**
     * Appends a new task to the queue.
     * 
     * @param action The action to perform
     * @param to The executor to user
     */
    public void enqueue( Runnable action, ValueCallback<Runnable> to )
    {
        QueuedTask task = new QueuedTask( action, to );
        
        boolean isRunning;
        
        synchronized ( lock )
        {
            // Once running, tasks bypass the queue and run at once. The executor is called outside
            // the lock.
            isRunning = this.running;
            if ( !isRunning )
            {
                queue.add( task );
            }
        }
        
        if ( isRunning )
        {
            execute( task );
        }
    }
    
    /**
     * Flushes the queue if there were enough calls to the drain method before.
     */
    @Override
    public void run()
    {
        drain();
    }
    /**
     * Flushes the queue if there were enough calls to the drain method before.
     */
    public void drain()
    {
        
        DynamicArray<QueuedTask> oldQueue = null;
        boolean flush;
        
        synchronized ( lock )
        {
            counter++;
            // counter keeps growing, so every drain after the threshold flushes again.
            flush = counter >= threshold;
            
            if ( flush )
            {
                // running is set in the same locked step as the queue swap. Each task therefore
                // lands either in oldQueue or is executed directly, and none is lost.
                running = true;
                oldQueue = queue;
                queue = new DynamicArray<QueuedTask>();
            }
        }
        
        if ( oldQueue != null )
        {
            Iterator<QueuedTask> it = oldQueue.iterator();
            
            while ( it.hasNext() )
            {
                QueuedTask task = it.next();
                // Runs outside the lock, in insertion order. Tasks posted meanwhile may be handed
                // off before these.
                execute( task );
            }
        }
    }
    
    /**
     * Executes the specified task.
     * 
     * @param task The task
     */
    private void execute( QueuedTask task )
    {
    	task.executor.accept(task.action);
    }

    /**
     * Creates a suitable Executor for the given target.
     * 
     * @param executor The execute target. This might be null for a
     * default value.
     * 
     * @return An Executor instance.
     */
    private ValueCallback<Runnable> createExecutor( ExecutorId executor)
    {
        final ExecutorId localToExecutor = executor;
        ValueCallback<Runnable> to = new ValueCallback<Runnable>()
        {
        
            @Override
            public void accept( Runnable action )
            {
                if ( localToExecutor == null )
                {
                    // A null ExecutorId means the action runs serially on the display's event
                    // thread.
                    DisplayController.getInstance( (MIDlet) null ).runOnUiThread( action );
                }
                else
                {
                	TaskExecutor.execute( action, localToExecutor);
                }
            }
        };
        
        return to;
    }
    
    /**
     * Descriptor for a task.
     *
     */
    static class QueuedTask
    {
        /** The action to execute */
        public Runnable action;
        /** The queue Executor to use. */
        public ValueCallback<Runnable> executor;
        
        /**
         * Creates a new QueuedTask instance.
         * 
         * @param action
         * @param executor
         */
        public QueuedTask( Runnable action, ValueCallback<Runnable> executor )
        {
            this.action = action;
            this.executor = executor;
            // A missing executor is rejected when the task is queued, not when it runs.
            Preconditions.requireNonNull(this.executor,"this.mExecuteAction must not be null!");
        }
        
    }
    
}
