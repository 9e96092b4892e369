/*
 * Returns the given string, or the empty string when it is null.
 */
package am.amok.exifsorter.storage;

public class StringUtils {
  public static String nullToEmpty(final String string) {
    return string != null ? string : "";
  }
}
