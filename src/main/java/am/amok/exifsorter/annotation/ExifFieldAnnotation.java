package am.amok.exifsorter.annotation;

import am.amok.exifsorter.model.column.ExifColumn;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that gives an EXIF tag
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExifFieldAnnotation {

	/** Defines the type */
	ExifColumn type();
	
	/** Describes the text key or format string */
	String key();
	
	/** Indicates whether column is enabled or not */
	boolean enabled() default true;

}
