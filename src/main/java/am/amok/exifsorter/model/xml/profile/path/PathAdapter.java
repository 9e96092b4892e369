/*
 * Converts between XML string values and Path objects for JAXB, resolving strings through one
 * static, swappable file system; null maps to null both ways.
 */
package am.amok.exifsorter.model.xml.profile.path;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class PathAdapter extends XmlAdapter<String, Path> {

   /**
    * Shared by all instances, so setFileSystem affects every later unmarshal.
    */
   private static FileSystem fileSystem = FileSystems.getDefault();

   public static void setFileSystem(final FileSystem fileSystem) {
      PathAdapter.fileSystem = fileSystem;
   }

   @Override
   public Path unmarshal(final String value) {
      return value != null ? fileSystem.getPath(value) : null;
   }

   @Override
   public String marshal(final Path path) {
      // Relative paths are written in absolute form.
      return path != null ? path.toAbsolutePath().toString() : null;
   }

}
