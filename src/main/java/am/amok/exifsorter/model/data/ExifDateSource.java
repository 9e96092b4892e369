package am.amok.exifsorter.model.data;

import java.util.Arrays;

/**
 * The date used for an image without an EXIF date; the id is what the settings keep.
 */
public enum ExifDateSource {
  FILE_DATE(0), CURRENT_DATE(1);

  private final int id;

  ExifDateSource(final int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  /** Null for an unknown or missing id. */
  public static ExifDateSource fromId(final Integer id) {
    return Arrays.stream(values()).filter(source -> id != null && source.id == id).findFirst().orElse(null);
  }
}
