package am.amok.exifsorter.model.column;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Where the value of a column comes from: EXIF, IPTC or the program itself.
 */
public enum ColumnSource {
  EXIF, IPTC, SPECIAL;

  /**
   * Looks up the columns of the given settings keys in their order; unknown keys are skipped.
   */
  public static List<Column> fromKeys(final String[] keys) {
    return Arrays.stream(keys)
        .map(key -> Stream.of(ExifColumn.values(), IptcMetadata.values(), SpecialColumn.values())
            .flatMap(Arrays::stream)
            .filter(column -> column.getKey().equals(key.trim()))
            .findFirst().orElse(null))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
}
