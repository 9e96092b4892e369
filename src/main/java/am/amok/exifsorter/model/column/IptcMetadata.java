/*
 * Lists the IPTC fields that can be shown as table columns. Each constant carries a placeholder
 * token for format strings, uses its own constant name as its key, and reports IPTC as its source,
 * so all entries are handled alike through the Column interface.
 */
package am.amok.exifsorter.model.column;

/**
 * The IPTC tags an image carries.
 */
public enum IptcMetadata implements Column {
  /**
   * The placeholder is the token written in a format string, here %byline%, and is kept apart from
   * the key.
   */
  IPTC_BY_LINE("%byline%"),
  IPTC_BY_LINE_TITLE("%bylinetitle%"),
  IPTC_CAPTION("%caption%"),
  IPTC_CATEGORY("%category%"),
  IPTC_CITY("%city%"),
  IPTC_COPYRIGHT_NOTICE("%copyrightnotice%"),
  IPTC_COUNTRY_OR_PRIMARY_LOCATION("%country%"),
  IPTC_CREDIT("%credit%"),
  IPTC_DATE_CREATED("%datecreated%"),
  IPTC_HEADLINE("%headline%"),
  IPTC_KEYWORDS("%keywords%"),
  IPTC_OBJECT_NAME("%objectname%"),
  IPTC_ORIGINAL_TRANSMISSION_REFERENCE("%transmissionreference%"),
  IPTC_ORIGINATING_PROGRAM("%originatingprogram%"),
  IPTC_PROVINCE_OR_STATE("%province%"),
  IPTC_RECORD_VERSION("%recordversion%"),
  IPTC_RELEASE_DATE("%releasedate%"),
  IPTC_RELEASE_TIME("%releasetime%"),
  IPTC_SOURCE("%source%"),
  IPTC_TIME_CREATED("%timecreated%"),
  IPTC_WRITER("%writer%");

  private final String placeholder;

  IptcMetadata(final String placeholder) {
    this.placeholder = placeholder;
  }

  @Override
  public String getKey() {
    // The key is the constant name, so renaming a constant changes its key.
    return name();
  }

  @Override
  public ColumnSource getSource() {
    return ColumnSource.IPTC;
  }

  @Override
  public String getPlaceholder() {
    return placeholder;
  }
}
