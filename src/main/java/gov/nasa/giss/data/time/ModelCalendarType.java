/*
 * Selects the chronology ClimateModelCalendar uses for its day arithmetic.
 */
package gov.nasa.giss.data.time;

/**
 * The calendars of climate models: 365-day years, 366-day years and twelve 30-day months.
 */
public enum ModelCalendarType {
  NO_LEAP,
  ALL_LEAP,
  TWELVE_30
}
