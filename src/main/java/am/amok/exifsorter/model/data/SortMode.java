package am.amok.exifsorter.model.data;

/**
 * Whether an image can be sorted; images whose metadata can't be read can't.
 */
public enum SortMode {
  SORTABLE, NOT_SORTABLE
}
