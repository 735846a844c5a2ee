package gov.nasa.giss.time;

/**
 * This interface describes a time interface that can apply
 * a pattern of Strings such as SimpleDateFormat for the
 * Java Gregorian Calendar.
 * 
 */
public interface PatternTime {

  /** Retrieves the existing pattern */
  public String getPattern();
  
  /** Applies the pattern String to the time. */
  public void applyPattern(String pattern);
  
}
