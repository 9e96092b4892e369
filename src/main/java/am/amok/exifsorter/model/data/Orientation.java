package am.amok.exifsorter.model.data;

import java.util.Arrays;

/**
 * The EXIF orientation tag. Mirrored values are shown as their turn alone.
 */
public enum Orientation implements MetadataSource {
  TOP_LEFT(1, 0), TOP_RIGHT(2, 0), BOTTOM_RIGHT(3, 180), BOTTOM_LEFT(4, 180),
  LEFT_TOP(5, 90), RIGHT_TOP(6, 90), RIGHT_BOTTOM(7, 270), LEFT_BOTTOM(8, 270);

  private final int value;
  private final int rotation;

  Orientation(final int value, final int rotation) {
    this.value = value;
    this.rotation = rotation;
  }

  @Override
  public int getRotation() {
    return rotation;
  }

  /** An unknown value counts as upright. */
  public static Orientation fromValue(final Integer value) {
    return Arrays.stream(values()).filter(o -> value != null && o.value == value).findFirst().orElse(TOP_LEFT);
  }
}
