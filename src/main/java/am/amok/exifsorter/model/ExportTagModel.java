package am.amok.exifsorter.model;

import am.amok.exifsorter.model.column.Column;

import java.lang.reflect.Method;

import lombok.Getter;
import lombok.Setter;

/**
 * A tag written by the export, under its export label.
 */
@Getter
@Setter
public class ExportTagModel implements TagAccessor, Comparable<ExportTagModel> {

  private Method method;
  /** The export label */
  private String name;
  private Column column;

  @Override
  public int compareTo(final ExportTagModel other) {
    return name.compareTo(other.name);
  }
}
