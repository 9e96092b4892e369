package am.amok.exifsorter.model.column;

/**
 * Columns the program itself provides, such as the file names and the folder separator.
 */
public enum SpecialColumn implements Column {
  ES_FILE_NAME("%filename%"),
  ES_FILE_NAME_WO_ENDING("%name%"),
  ES_NEW_FILE_NAME("%newfilename%"),
  ES_NEW_PATH("%newpath%"),
  ES_DIR("%dir%");

  private final String placeholder;

  SpecialColumn(final String placeholder) {
    this.placeholder = placeholder;
  }

  @Override
  public String getKey() {
    return name();
  }

  @Override
  public ColumnSource getSource() {
    return ColumnSource.SPECIAL;
  }

  @Override
  public String getPlaceholder() {
    return placeholder;
  }
}
