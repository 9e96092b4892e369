package am.amok.exifsorter.sorting;

import am.amok.exifsorter.config.AppConstants;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A custom <code>FileVisitor</code> that visits all entries in a file tree.
 */
final class FileCollectorVisitor extends SimpleFileVisitor<Path> {

  /** Holds the consolidated list */
  private final List<Path>  files = new ArrayList<Path>();
  /** The collector */
  private FileCollector     cancellable;
  /**
   * Regular expression pattern for matching filenames Will be null if <code>FileCollector.extensions</code> is null
   * or empty
   */
  private Pattern           pattern;

  final FileCollector collector;

  /**
   * Evaluated after every visited file, so a cancel takes effect at the next file.
   */
  private FileVisitResult shouldStop() {

    return this.cancellable.isCancelled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
  }

  public FileCollectorVisitor(final FileCollector p_collector, final Set<String> p_extensions,
      final FileSystem fs, final FileCollector p_cancellable) {
    super();

    this.collector = p_collector;
    this.cancellable = p_cancellable;

    // create pattern if necessary
    if ((p_extensions != null) && !p_extensions.isEmpty()) {

      // Each extension gets its own non-capturing group, so an alternation inside one cannot
      // swallow the others, e.g. {jpg, png} gives "(?:jpg)|(?:png)".
      final String regexPart =
          p_extensions.stream()
              .map(p_extension -> new StringBuilder("(?:").append(p_extension).append(")").toString())
              .collect(Collectors.joining("|"));

      // Matched against the whole path. It needs a separator, then a name without separators
      // ending in a listed extension, case-insensitive. For example, "dir/IMG_1.JPG" matches jpg,
      // while "dir/jpg" does not.
      this.pattern =
          Pattern.compile("^.*" + AppConstants.FILE_SEPARATOR_ESCAPED + "[^"
              + AppConstants.FILE_SEPARATOR_ESCAPED + "]*\\.(?:" + regexPart + ")$",
              Pattern.CASE_INSENSITIVE);
    }
  }

  /**
   * Accepts a file and puts them into the list.
   * 
   * @param p_file
   *          The visited file
   * @param p_attrs
   *          The file's attributes
   */
  public FileVisitResult acceptFile(final Path p_file, final BasicFileAttributes p_attrs) {

    // Directories, links and unreadable files are skipped. With no extensions, every readable
    // regular file is accepted.
    if (p_attrs.isRegularFile() && Files.isReadable(p_file)
        && ((this.pattern == null) || this.pattern.matcher(p_file.toString()).matches())) {
      this.files.add(p_file);
    }

    return shouldStop();
  }

  // Print information about
  // any errors.
  public FileVisitResult handleFileFailed(final Path file, final IOException exc) {

    // Logs and goes on, unlike SimpleFileVisitor's default, which rethrows the IOException and
    // aborts the whole walk.
    FileCollector.logger.warn(exc);

    return shouldStop();
  }

  public List<Path> getFoundFiles() {

    return this.files;
  }

  @Override
  public FileVisitResult visitFileFailed(final Path file, final IOException exc) {

    return handleFileFailed(file, exc);
  }

  @Override
  public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {

    return acceptFile(file, attrs);
  }
}
