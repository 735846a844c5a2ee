/*
 * add appends under the queue's lock and starts a daemon worker thread if none is running. The
 * worker takes tasks one at a time under the same lock. For each task it waits on the event thread
 * to publish current_ and fire taskStarted, then runs beginTask on its own thread. It then waits
 * on the event thread again for finishTask and the completion events. When the list is empty the
 * worker clears worker_ and ends, so the next add starts a fresh thread.
 */
package gov.nasa.giss.util.task;

import java.awt.EventQueue;
import java.util.LinkedList;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks one at a time, in the order they were added, on a worker thread. Listeners are told
 * on the event thread; while they hear taskStarted, getCurrentTask() is the task that starts.
 */
public class TaskQueue
{
    private static final Logger LOGGER = LoggerFactory.getLogger( TaskQueue.class );

    private LinkedList<Task> waiting_ = new LinkedList<Task>();
    /**
     * Volatile because it is written on the event thread and read from any thread through
     * getCurrentTask.
     */
    private volatile Task current_;
    private Thread worker_;
    private EventListenerList listeners_ = new EventListenerList();



    public void addQueueListener( TaskQueueListener listener )
    {
        listeners_.add( TaskQueueListener.class, listener );
    }



    /**
     * Queues the task; a worker thread is started when none is running.
     */
    public synchronized void add( Task task )
    {
        task.setBusy( true );
        waiting_.add( task );
        if ( worker_ == null )
        {
            worker_ = new Thread( this::runTasks, "TaskQueue" );
            // A daemon worker does not keep the JVM running when tasks are still queued.
            worker_.setDaemon( true );
            worker_.start();
        }
    }



    /**
     * Returns the number of waiting tasks plus the running one.
     */
    public synchronized int size()
    {
        return waiting_.size() + ( (current_ == null) ? 0 : 1 );
    }



    public Task getCurrentTask()
    {
        return current_;
    }



    private void runTasks()
    {
        while ( true )
        {
            final Task task;
            synchronized ( this )
            {
                // Clearing worker_ and returning happen under the lock add uses, so a task added
                // after this check always starts a new worker.
                if ( waiting_.isEmpty() )
                {
                    worker_ = null;
                    return;
                }
                task = waiting_.removeFirst();
            }

            // invokeAndWait blocks the worker until every listener has handled taskStarted, so
            // beginTask never starts before that.
            onEventThread( () -> { current_ = task; fire( TaskQueueListener::taskStarted ); } );
            try
            {
                task.beginTask();
            }
            catch ( RuntimeException exc )
            {
                LOGGER.error( "Task \"{}\" failed: {}", task.getDescription(), exc.toString() );
            }
            onEventThread( () -> {
                try
                {
                    task.finishTask();
                }
                finally
                {
                    task.setBusy( false );
                    current_ = null;
                    fire( TaskQueueListener::taskCompleted );
                    // size() is 0 only if no task was added in the meantime, so queueEmptied fires
                    // only when the queue has truly drained.
                    if ( size() == 0 )
                        fire( TaskQueueListener::queueEmptied );
                }
            });
        }
    }



    private static void onEventThread( Runnable r )
    {
        try
        {
            // An exception thrown by r arrives wrapped in an InvocationTargetException; it and an
            // interrupt are logged and the worker carries on.
            EventQueue.invokeAndWait( r );
        }
        catch ( Exception exc )
        {
            LOGGER.error( "TaskQueue event failed: {}", exc.toString() );
        }
    }



    private void fire( BiConsumer<TaskQueueListener, TaskQueueEvent> method )
    {
        // Every listener in one firing receives the same event object.
        TaskQueueEvent e = new TaskQueueEvent( this );
        for ( TaskQueueListener l : listeners_.getListeners(TaskQueueListener.class) )
            method.accept( l, e );
    }
}
