/*
 * Carries nothing but its source queue to TaskQueueListener callbacks, which read it back through
 * getSource.
 */
package gov.nasa.giss.util.task;

import java.util.EventObject;

/**
 * An event of a TaskQueue; the source is the queue.
 */
public class TaskQueueEvent extends EventObject
{
    public TaskQueueEvent( TaskQueue source )
    {
        super( source );
    }
}
