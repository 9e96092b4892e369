package am.amok.exifsorter.model;

import am.amok.exifsorter.messages.TagMessages;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.column.ColumnSource;
import am.amok.exifsorter.model.column.SpecialColumn;

import java.lang.reflect.Method;

import lombok.Getter;
import lombok.Setter;

/**
 * A tag as its annotation on an ImageInfo getter describes it. The natural order, by source and
 * then by label, is the order in which the tags are offered.
 */
@Getter
@Setter
public class ColumnDefinition implements TagAccessor, Comparable<ColumnDefinition> {

  private Method method;
  private Column column;
  /** Resource key of the label */
  private String key;
  private boolean enabled = true;
  /** Can be chosen as a table column or from the placeholder list */
  private boolean selectable = true;
  /** Can be used in the folder and file formats */
  private boolean formattable = true;

  /** The folder separator tag serves the folder format only. */
  public boolean isFileNameTag() {
    return column != SpecialColumn.ES_DIR;
  }

  /**
   * EXIF and the program's own tags but the folder separator; IPTC tags and the folder separator
   * are offered only where all tags are.
   */
  public boolean isPrimary() {
    return column.getSource() != ColumnSource.IPTC && isFileNameTag();
  }

  public String getLabel() {
    return TagMessages.getTag(key);
  }

  @Override
  public int compareTo(final ColumnDefinition other) {
    int result = column.getSource().compareTo(other.column.getSource());
    return result != 0 ? result : getLabel().compareToIgnoreCase(other.getLabel());
  }
}
