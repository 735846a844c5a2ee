/*
 * Names four phases of a lander mission; the constants carry no data.
 */
package gov.nasa.giss.time.planet;

/**
 * The phases of a lander mission.
 */
public enum MissionStatus {
  NOT_LAUNCHED,
  IN_FLIGHT,
  DESCENDING,
  ACTIVE
}
