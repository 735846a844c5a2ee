/*
 * Wraps one C-style pattern and applies it to an int or a double through String.format.
 */
package gov.nasa.giss.text;

import java.util.Locale;

/**
 * A C-style format for a single number, such as "%02d" or "%.3f".
 */
public class PrintfFormat {

  private final String format_;

  public PrintfFormat(String cFormat) {
    format_ = cFormat;
  }

  public String sprintf(int value) {
    // Locale.US keeps a '.' decimal point under any default locale; a pattern whose conversion
    // doesn't suit the argument, such as "%d" with a double, throws
    // IllegalFormatConversionException.
    return String.format(Locale.US, format_, value);
  }

  public String sprintf(double value) {
    return String.format(Locale.US, format_, value);
  }
}
