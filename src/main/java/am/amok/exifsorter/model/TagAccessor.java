package am.amok.exifsorter.model;

import java.lang.reflect.Method;

/**
 * Gives the getter of ImageInfo that reads a tag's value.
 */
public interface TagAccessor {

  Method getMethod();
}
