package am.amok.exifsorter.model.adapter;

import com.drew.metadata.Directory;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Reads the tags of a metadata directory as Optionals, empty when the tag is absent.
 */
public class MetadataAdapter {

  private final Directory directory;

  private MetadataAdapter(final Directory directory) {
    this.directory = directory;
  }

  public static MetadataAdapter of(final Directory directory) {
    return new MetadataAdapter(directory);
  }

  public Optional<String> getString(final int tag) {
    return Optional.ofNullable(directory.getString(tag));
  }

  /**
   * @param trim true to cut leading and trailing white space, e.g. the padding of camera names
   */
  public Optional<String> getString(final int tag, final boolean trim) {
    return getString(tag).map(value -> trim ? value.trim() : value);
  }

  public Optional<String> getDescription(final int tag) {
    return Optional.ofNullable(directory.getDescription(tag));
  }

  public Optional<Integer> getInteger(final int tag) {
    return Optional.ofNullable(directory.getInteger(tag));
  }

  /**
   * A number counts as true when its lowest bit is set, as in the EXIF flash tag.
   */
  public Optional<Boolean> getBoolean(final int tag) {
    final Object value = directory.getObject(tag);
    return value instanceof Number ? Optional.of((((Number) value).intValue() & 1) == 1)
        : Optional.ofNullable(directory.getBooleanObject(tag));
  }

  public Optional<byte[]> getByteArray(final int tag) {
    return Optional.ofNullable(directory.getByteArray(tag));
  }

  /**
   * EXIF dates carry no zone, so they are read as they stand.
   */
  public Optional<LocalDateTime> getLocalDateTime(final int tag) {
    return Optional.ofNullable(directory.getDate(tag, TimeZone.getTimeZone("UTC")))
        .map(date -> LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
  }
}
