package am.amok.exifsorter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a column label provider method.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)

public @interface Label2 {

	/**
	 * Gets the label resource key
	 * 
	 * @return String
	 */
	String label();
	
}
