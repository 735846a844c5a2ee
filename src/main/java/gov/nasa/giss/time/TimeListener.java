package gov.nasa.giss.time;

import java.util.EventListener;

/**
 * Listens for changes of a time object's time.
 */
public interface TimeListener extends EventListener {

  /** Called after the source's time has changed. */
  public void timeChanged(TimeEvent e);
}
