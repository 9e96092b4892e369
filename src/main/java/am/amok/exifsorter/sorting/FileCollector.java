package am.amok.exifsorter.sorting;

import am.amok.exifsorter.exception.AppException;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collects readable regular files under the added roots whose paths match the extensions. Roots
 * are walked in insertion order.
 */
public class FileCollector implements Cancellable {

  final static Logger logger = LogManager.getLogger(FileCollector.class);

  private final List<Path>
                         roots        =
                         new ArrayList<Path>();
  private final List<Path>
                         files        =
                         new ArrayList<Path>();
  private final Set<String>
                         extensions   =
                         new HashSet<String>();
  /** Indicates whether we examine the entire sub-tree or not */
  private boolean        recursive    = true;
  /**
   * Indicates whether the iteration was cancelled or not
   */
  private volatile boolean cancelled  = false;

  /**
   * Adds a path to the list of directories to search through.
   * 
   * @param p_path
   *          The directory to add
   * @return this collector
   */
  public FileCollector addRoot(final Path p_path) {

    this.roots.add(p_path);

    return this;
  }

  /**
   * Adds a list of <code>Path</code> entries to the list of directories to search through.
   * 
   * @param p_paths
   *          A list of paths.
   * @return this collector
   */
  public FileCollector addRoots(final List<Path> p_paths) {

    this.roots.addAll(p_paths);
    return this;
  }

  /**
   * @return the files
   */
  public List<Path> getFiles() {

    // Returns the live list. Results accumulate across collect() calls and duplicate roots, so
    // entries can repeat.
    return files;
  }

  @Override
  public boolean isCancelled() {

    return this.cancelled;
  }  
  
  /**
   * Walks through the tree. This might take some time. Possibly someone has initiated an abort.
   * 
   * @param p_path
   *          The directory to walk through
   */
  @SneakyThrows
  private void walkDirectory(final Path p_path) {

    // Roots that are missing or are not directories are skipped without error.
    if (!Files.isDirectory(p_path)) {
      return;
    }

    try {

      final FileCollectorVisitor l_visitor =
          new FileCollectorVisitor(this, this.extensions, p_path.getFileSystem(), this);
      // Depth 1 visits only direct children of the root. With no FOLLOW_LINKS option, linked
      // directories are not entered.
      Files.walkFileTree(p_path, EnumSet.noneOf(FileVisitOption.class),
          this.recursive ? Integer.MAX_VALUE : 1, l_visitor);

      // After a cancellation the walk ends normally, so files found before it are still kept.
      this.files.addAll(l_visitor.getFoundFiles());
    } catch (final IOException l_ex) {
      logger.error(l_ex.getMessage(), l_ex);
      // AppException is unchecked, so it leaves the walk without a throws clause.
      throw new AppException(l_ex.getMessage(), l_ex);
    }

  }

  public FileCollector collect() {

    for (final Path l_path : this.roots) {
      // Checked only between roots. A walk already running stops through the visitor instead.
      if (this.cancelled) {
        break;
      }
      walkDirectory(l_path);
    }

    return this;
  }

  /**
   * Adds one or more extensions, ex: jpg. The matching is performed case insensitive.
   * 
   * @param p_extensions
   *          List of extensions. Can be regular expressions or just simple strings.
   * @return this collector
   */
  public FileCollector addExtensions(final String... p_extensions) {

    // Entries are regex fragments inserted unescaped, e.g. "jpe?g" matches both jpg and jpeg.
    // Duplicates collapse in the set.
    this.extensions.addAll(Arrays.asList(p_extensions));
    return this;
  }

  /**
   * Adds one or more extensions, ex: jpg. The matching is performed case insensitive.
   * 
   * @param p_extensions
   *          List of extensions. Can be regular expressions or just simple strings.
   * @return this collector
   */
  public FileCollector addExtensions(final Collection<String> p_extensions) {

    this.extensions.addAll(p_extensions);
    return this;
  }

  public FileCollector setRecursive(final boolean p_recursive) {

    this.recursive = p_recursive;
    return this;
  }

  /**
   * Cancels the file walker
   */
  @Override
  public void cancel() {

    this.cancelled = true;
  }

}
