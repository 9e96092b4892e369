package am.amok.exifsorter.model.data;

/**
 * The separator between a name and its number. Profiles before 2.6 stored the index.
 */
public enum SeparatorType {
  HYPHEN("-"), UNDERSCORE("_"), SPACE(" ");

  private final String separator;

  SeparatorType(final String separator) {
    this.separator = separator;
  }

  public String getSeparator() {
    return separator;
  }
}
