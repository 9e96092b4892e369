package am.amok.exifsorter.model.data;

/**
 * How the stored picture must be turned to stand upright.
 */
public interface MetadataSource {

  /** Clockwise turn in degrees: 0, 90, 180 or 270. */
  int getRotation();
}
