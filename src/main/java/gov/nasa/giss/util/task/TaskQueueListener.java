/*
 * Declares one callback each for a task starting, completing or being canceled, and one for the
 * queue running empty; an implementer must supply all four.
 */
package gov.nasa.giss.util.task;

import java.util.EventListener;

/**
 * Receives the events of a TaskQueue, always on the event thread.
 */
public interface TaskQueueListener extends EventListener
{
    void taskStarted( TaskQueueEvent tqe );

    void taskCompleted( TaskQueueEvent tqe );

    void taskCanceled( TaskQueueEvent tqe );

    /** The last task has finished and no other is waiting. */
    void queueEmptied( TaskQueueEvent tqe );
}
