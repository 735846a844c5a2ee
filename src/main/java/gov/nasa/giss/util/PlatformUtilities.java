/*
 * Tests whether the os.name system property starts with "Mac"; a missing property counts as not a
 * Mac.
 */
package gov.nasa.giss.util;

/**
 * Which platform the program runs on.
 */
public final class PlatformUtilities {

  private PlatformUtilities() {}

  public static boolean isMacintosh() {
    return System.getProperty("os.name", "").startsWith("Mac");
  }
}
