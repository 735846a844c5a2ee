/*
 * Event that carries only its source: the constructor hands the source to EventObject and keeps
 * nothing else.
 */
package gov.nasa.giss.map.landmarks;

import java.util.EventObject;

/**
 * Tells listeners that a landmark (or satellite) changed.
 */
public class LandmarkEvent extends EventObject {
    /**
     * @param id the kind of change; only 1, meaning "changed", is sent
     */
    public LandmarkEvent(Object source, int id) {
        super(source);
    }
}
