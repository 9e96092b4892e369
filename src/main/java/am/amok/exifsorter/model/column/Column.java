package am.amok.exifsorter.model.column;

/**
 * A tag that a getter of ImageInfo carries: a table column, an export field and a placeholder of
 * the folder and file formats.
 */
public interface Column {

  /** The key under which the column is kept in the settings. */
  String getKey();

  ColumnSource getSource();

  /** The text, such as %year%, that a format string holds in place of the tag's value. */
  String getPlaceholder();
}
