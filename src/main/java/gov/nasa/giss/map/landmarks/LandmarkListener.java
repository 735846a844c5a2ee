/*
 * Single-method callback that receives a LandmarkEvent; it extends EventListener so it fits
 * standard listener lists.
 */
package gov.nasa.giss.map.landmarks;

import java.util.EventListener;

/**
 * Listens for changes to a landmark or satellite (marking, colour).
 */
public interface LandmarkListener extends EventListener {
    void landmarkChanged(LandmarkEvent e);
}
