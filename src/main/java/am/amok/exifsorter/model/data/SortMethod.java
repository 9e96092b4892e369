package am.amok.exifsorter.model.data;

/**
 * What sorting does with the files.
 */
public enum SortMethod {
  COPY, MOVE, RENAME
}
