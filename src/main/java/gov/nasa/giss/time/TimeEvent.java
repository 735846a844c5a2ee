/*
 * Carries only its source, so listeners read the new time from that object.
 */
package gov.nasa.giss.time;

import java.util.EventObject;

/**
 * Tells listeners that the time of its source has changed.
 */
public class TimeEvent extends EventObject {

  /**
   * @param source The time object whose time changed.
   */
  public TimeEvent(Object source) {
    super(source);
  }
}
