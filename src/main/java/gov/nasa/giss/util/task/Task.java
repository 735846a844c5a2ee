/*
 * Holds a description and a busy flag. TaskQueue sets the flag when the task is added and clears
 * it after finishTask, even if finishTask throws, so isBusy covers both waiting and running.
 */
package gov.nasa.giss.util.task;

/**
 * A piece of work for a TaskQueue: beginTask runs off the event thread, then finishTask runs on
 * the event thread.
 */
public abstract class Task
{
    private String description_;
    /**
     * Volatile because the flag is written on the adding thread and the event thread and may be
     * read from any thread.
     */
    private volatile boolean busy_;



    public Task( String description )
    {
        description_ = description;
    }



    /**
     * Does the work; called on the queue's worker thread. The result is not used by the queue.
     */
    public abstract Object beginTask();



    /**
     * Called on the event thread after beginTask has returned; does nothing by default.
     */
    public void finishTask()
    {
    }



    public String getDescription()
    {
        return description_;
    }



    /**
     * True while the task is queued or running.
     */
    public boolean isBusy()
    {
        return busy_;
    }



    void setBusy( boolean busy )
    {
        busy_ = busy;
    }
}
