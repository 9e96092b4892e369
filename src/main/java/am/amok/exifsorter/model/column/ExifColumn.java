/*
 * Lists the EXIF columns, each with the placeholder a format string uses in its place. Original
 * and digitized dates each come as a whole value and as separate parts, from year down to second.
 * The settings key is the constant's name, and ColumnSource.fromKeys matches stored keys against
 * it, so a stored key for a renamed constant would no longer match and would be skipped.
 */
package am.amok.exifsorter.model.column;

/**
 * The EXIF tags an image carries, with the parts of its dates.
 */
public enum ExifColumn implements Column {
  /**
   * ORG constants belong to the original date, and DIG constants below to the digitized one, each
   * with its own placeholder.
   */
  EXIF_ORG_DATETIME("%datetime%"),
  EXIF_ORG_YEAR("%year%"),
  EXIF_ORG_MONTH("%month%"),
  EXIF_ORG_WEEK("%week%"),
  EXIF_ORG_DAY("%day%"),
  EXIF_ORG_HOUR("%hour%"),
  EXIF_ORG_MINUTE("%minute%"),
  EXIF_ORG_SECOND("%second%"),
  EXIF_DIG_DATETIME("%datetime_digitized%"),
  EXIF_DIG_YEAR("%year_digitized%"),
  EXIF_DIG_MONTH("%month_digitized%"),
  EXIF_DIG_WEEK("%week_digitized%"),
  EXIF_DIG_DAY("%day_digitized%"),
  EXIF_DIG_HOUR("%hour_digitized%"),
  EXIF_DIG_MINUTE("%minute_digitized%"),
  EXIF_DIG_SECOND("%second_digitized%"),
  EXIF_WIDTH("%width%"),
  EXIF_HEIGHT("%height%"),
  EXIF_MAKE("%make%"),
  EXIF_MODEL("%model%"),
  EXIF_SOFTWARE("%software%"),
  EXIF_ARTIST("%artist%"),
  EXIF_COPYRIGHT("%copyright%"),
  EXIF_DESCRIPTION("%description%"),
  EXIF_COMMENT("%comment%"),
  EXIF_APERTURE("%aperture%"),
  EXIF_MAX_APERTURE("%maxaperture%"),
  EXIF_FNUMBER("%fnumber%"),
  EXIF_BRIGHTNESS("%brightness%"),
  EXIF_CONTRAST("%contrast%"),
  EXIF_SATURATION("%saturation%"),
  EXIF_SHARPNESS("%sharpness%"),
  EXIF_DIGITAL_ZOOM_RATIO("%zoomratio%"),
  EXIF_EXPOSUERE_TIME("%exposuretime%"),
  EXIF_EXPOSURE_BIAS("%exposurebias%"),
  EXIF_EXPOSURE_MODE("%exposuremode%"),
  EXIF_EXPOSURE_PROGRAM("%exposureprogram%"),
  EXIF_SHUTTERSPEED("%shutterspeed%"),
  EXIF_FOCAL_LENGTH("%focallength%"),
  EXIF_FOCAL_LENGTH_35MM("%focallength35mm%"),
  EXIF_ISO_SPEED_RATING("%iso%"),
  EXIF_FLASH_USED("%flash%"),
  EXIF_ORIENTATION("%orientation%"),
  EXIF_X_RESOLUTION("%xresolution%"),
  EXIF_Y_RESOLUTION("%yresolution%"),
  EXIF_VERSION("%exifversion%");

  private final String placeholder;

  ExifColumn(final String placeholder) {
    this.placeholder = placeholder;
  }

  @Override
  public String getKey() {
    // The name stored in the settings is the constant's name.
    return name();
  }

  @Override
  public ColumnSource getSource() {
    // Every constant here reports EXIF as its source.
    return ColumnSource.EXIF;
  }

  @Override
  public String getPlaceholder() {
    return placeholder;
  }
}
