package gov.nasa.giss.map.landmarks;

import java.util.EventObject;

/**
 * Tells listeners that a landmark (or satellite) changed. The id is 1, meaning "changed".
 */
public class LandmarkEvent extends EventObject {
    private final int id_;

    public LandmarkEvent(Object source, int id) {
        super(source);
        id_ = id;
    }

    public int getID() {
        return id_;
    }
}
